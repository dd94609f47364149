/*
 * Tests the Import result flow of the Servers view against servers that TestUtil sets up. setUp
 * deploys an application, submits a Basic job, waits until it is PROCESSED, then shows and
 * refreshes the view. Each test then either drives the import through the view's action and wizard
 * or builds the wizard directly. It checks the destination project, its run configurations and the
 * solution history folder. Projects recorded in _projects are deleted by tearDown, which also
 * clears the servers and sets the run time back to 1000 ms.
 */
package ilog.odms.ide.server.ui.views;

import static ilog.odms.ide.server.ui.TestUtil.get;
import static ilog.odms.ide.server.ui.TestUtil.onDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.ilog.optim.server.client.Application;
import com.ibm.ilog.optim.server.client.Job;

import ilog.odms.ide.core.IloOplProject;
import ilog.odms.ide.core.IloProjectElement;
import ilog.odms.ide.core.IloRunConfig;
import ilog.odms.ide.core.IloSolutionHistoryManager;
import ilog.odms.ide.core.IloSolutionRevision;
import ilog.odms.ide.server.ui.ServerUIMessages;
import ilog.odms.ide.server.ui.TestUtil;
import ilog.odms.ide.server.ui.core.ServerDescription;
import ilog.odms.ide.server.ui.core.ServerJob;
import ilog.odms.ide.server.ui.wizards.ImportResultsFromServerWizard;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Import of a processed job's result, from the Servers view into a workspace project. */
public class ImportResultTest {
  /**
   * Static, so it keeps counting across test instances and names such as dest1, dest2 and created3
   * never repeat within a run, even though JUnit makes a new instance for each test.
   */
  private static int _last;
  /**
   * Projects added here are deleted with their contents in tearDown, including ones a test created
   * through the wizard.
   */
  private final List<IProject> _projects = new ArrayList<IProject>();
  private IWorkbenchPage _page;
  private ServerDescription _server;
  private Job _job;
  private ServersView _view;
  /**
   * Set by importInto: the page's error message when Finish left the dialog open, or null when the
   * dialog closed.
   */
  private String _error;

  @Before
  public void setUp() throws Exception {
    // Sets the TestUtil run time to 100 ms so the job in setUp finishes quickly; tearDown puts
    // back 1000.
    TestUtil.setRunMillis(100);
    _page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    _server = TestUtil.newServer("main", true);
    TestUtil.setServers(_server);
    Application application = TestUtil.deploy(_server, "transport_1", true);
    _job = TestUtil.submit(application, "Basic", "m");
    // The job must be PROCESSED before the view loads, because the import action is enabled only
    // for a processed job row.
    TestUtil.waitFor(_job, Job.Status.PROCESSED);
    _view = (ServersView) _page.showView(ServersView.ID_SERVERSCONSOLE_VIEW);
    // Waits for the view's update job, so that row() finds the job in the reloaded model.
    ServersViewTest.refresh(_view);
  }

  @After
  public void tearDown() throws Exception {
    _page.hideView(_view);
    for (IProject project : _projects)
      project.delete(true, true, null);
    TestUtil.setServers();
    TestUtil.setRunMillis(1000);
  }

  private ServerJob row() {
    // setUp registers one server with one application and one job, so index 0 at each level is
    // that job.
    return _view.getServerModel().getServers()[0].getApplications()[0].getJobs()[0];
  }

  /** A project with the host's nature (or none) and one run configuration, Other. */
  private IProject project(boolean nature) throws Exception {
    // Pre-increment, so the first call in a run gives dest1.
    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("dest" + (++_last));
    IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(project.getName());
    // Without this nature the destination page reports an error (message4) and the wizard status
    // is STATUS_ERROR.
    if (nature)
      description.setNatureIds(new String[] { "ilog.odms.ide.core.opl.project.nature" });
    project.create(description, null);
    project.open(null);
    // A minimal .oplproject that declares only the Other run configuration, so the project has a
    // run configuration but not Basic.
    project.getFile(".oplproject").create(new ByteArrayInputStream(
        "<oplproject><runConfig name=\"Other\"/></oplproject>".getBytes(StandardCharsets.UTF_8)), true, null);
    _projects.add(project);
    return project;
  }

  private static IloOplProject model(IProject project) {
    // The cast relies on the adapter for an OPL project being an IloOplProject.
    return (IloOplProject) project.getAdapter(IloProjectElement.class);
  }

  private static List<String> refs(IloRunConfig rc) {
    List<String> refs = new ArrayList<String>();
    // Child paths relative to the project, in the order the run configuration lists them, for
    // example "data/small.dat".
    for (IloProjectElement ref : rc.getChildren())
      refs.add(ref.getProjectRelativePath().toString());
    return refs;
  }

  /** Runs Import result as a user does, naming this destination project in the wizard; _error holds the error of a wizard that stays open. */
  private IPath importInto(String destination) throws Exception {
    _view.getTreeViewer().setSelection(new StructuredSelection(row()));
    Action importResult = (Action) get(_view, "_importResultAction");
    // Enablement follows the selection change, so the test polls for up to 5000 ms instead of
    // checking once.
    TestUtil.waitUntil("import enabled", 5000, importResult::isEnabled);
    // Registered before run(), because run() opens the WizardDialog that this handler fills in and
    // finishes.
    onDialog(WizardDialog.class, dialog -> {
      ((Text) get(dialog.getCurrentPage(), "_projectNameField")).setText(destination);
      TestUtil.call(dialog, "finishPressed");
      // A successful finish closes the dialog, and JFace then returns a null shell, so _error is
      // null; a refused finish keeps the page's error.
      _error = dialog.getShell() == null ? null : dialog.getCurrentPage().getErrorMessage();
    });
    importResult.run();
    // Expected revision folder: history root, then destination name, then "Basic", then the job's
    // end time in milliseconds. It is returned even when the import failed, so callers check
    // whether it exists.
    return IloSolutionHistoryManager.getHistoryRootLocation().append(destination).append("Basic")
        .append(String.valueOf(_job.getJobSummary().getEndedAt().getTime()));
  }

  @Test
  public void importIntoAProjectWithoutTheRunConfigurationAddsItWithItsFiles() throws Exception {
    // Has the nature and only Other, so the import must add Basic together with the files it
    // references.
    IProject destination = project(true);
    IPath revision = importInto(destination.getName());
    IloRunConfig basic = model(destination).getRunConfig("Basic");
    assertEquals(List.of("transport.mod", "data/small.dat"), refs(basic));
    assertTrue(destination.getFile("transport.mod").exists());
    assertTrue(destination.getFile("data/small.dat").exists());
    // Only the files Basic references are copied; large.dat belongs to another run configuration.
    assertFalse(destination.getFile("data/large.dat").exists());
    // The revision folder holds a +project copy of the model and one file per results view, named
    // by the view id.
    File folder = revision.toFile();
    assertTrue(new File(folder, "+project/transport.mod").isFile());
    assertTrue(Files.readString(new File(folder, "ilog.odms.ide.ui.views.EngineLogView").toPath()).contains("started"));
    assertTrue(new File(folder, "ilog.odms.ide.ui.views.ScriptLogView").isFile());
    assertTrue(Files.readString(new File(folder, "ilog.odms.ide.ui.views.SolutionsView").toPath()).contains("SOLUTION"));
    List<IloSolutionRevision> revisions = IloSolutionHistoryManager.getRevisions();
    // The newest revision is last in the list, and it must be the folder that importInto computed.
    assertEquals(revision, revisions.get(revisions.size() - 1).getRevisionLocationPath());
    // The import works through a temporary project named transport followed by digits, which must
    // be deleted afterwards.
    assertTrue("the temporary project is gone", Arrays.stream(ResourcesPlugin.getWorkspace().getRoot().getProjects())
        .noneMatch(project -> project.getName().matches("transport\\d+")));
  }

  @Test
  public void importIntoAProjectThatHasTheRunConfigurationOnlyRecordsTheHistory() throws Exception {
    IProject destination = project(true);
    // Basic already exists, so the import records history only: the run configuration stays empty
    // and no model is copied.
    model(destination).addRunConfig("Basic");
    IPath revision = importInto(destination.getName());
    assertTrue(revision.append("+project/data/small.dat").toFile().isFile());
    assertEquals(List.of(), refs(model(destination).getRunConfig("Basic")));
    assertFalse(destination.getFile("transport.mod").exists());
  }

  @Test
  public void importIntoANewProjectCreatesItWithTheResultsProject() throws Exception {
    // No project has this name yet, so the wizard creates one
    // (STATUS_CREATE_PROJECT_BEFORE_IMPORT).
    String name = "created" + (++_last);
    IPath revision = importInto(name);
    IProject created = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
    // Added before the assertions, so tearDown deletes it even when a check fails.
    _projects.add(created);
    assertTrue(created.isOpen());
    assertTrue(created.hasNature("ilog.odms.ide.core.opl.project.nature"));
    assertEquals(ResourcesPlugin.getWorkspace().getRoot().getLocation().append(name), created.getLocation());
    assertTrue(created.getFile("data/large.dat").exists());
    assertFalse(created.getFile("solution.txt").exists());
    // The created project receives the job's whole project, including the Large run configuration,
    // but not solution.txt.
    assertEquals(List.of("transport.mod", "data/large.dat"), refs(model(created).getRunConfig("Large")));
    assertTrue(revision.toFile().isDirectory());

    // The imported sample occupies the folder a new project would share, so the next import must
    // refuse and keep the wizard open.
    _projects.add(TestUtil.importSample("transport"));
    importInto("elsewhere");
    assertTrue("a new project cannot share the job project's folder: " + _error, _error != null && !_error.isEmpty());
    assertFalse(ResourcesPlugin.getWorkspace().getRoot().getProject("elsewhere").exists());
  }

  @Test
  public void importOfAJobTheServerNoLongerHasShowsTheError() throws Exception {
    _view.getTreeViewer().setSelection(new StructuredSelection(row()));
    // Deleted after the selection but before the action runs, so fetching the result fails and an
    // error dialog must appear.
    _job.delete();
    TestUtil.expectErrorDialog("a job the server no longer has", ((Action) get(_view, "_importResultAction"))::run);
  }

  private static void expect(IWizardPage page, ImportResultsFromServerWizard wizard, String message, int type, int status) {
    // Error messages are read through getErrorMessage; information and warning messages through
    // getMessage, whose type is also checked.
    String shown = type == IMessageProvider.ERROR ? page.getErrorMessage() : ((org.eclipse.jface.wizard.WizardPage) page).getMessage();
    assertEquals(message, shown);
    if (type != IMessageProvider.ERROR)
      assertEquals(type, ((org.eclipse.jface.wizard.WizardPage) page).getMessageType());
    assertEquals(status, wizard.getStatus());
    // The page is complete exactly when the status is not STATUS_ERROR.
    assertEquals(status != ImportResultsFromServerWizard.STATUS_ERROR, page.isPageComplete());
  }

  @Test
  public void destinationPageGivesAStatusAndAMessageForEachKindOfProject() throws Exception {
    // One project for each case: with Basic, without Basic, closed, and without the nature.
    IProject withRc = project(true);
    model(withRc).addRunConfig("Basic");
    IProject withoutRc = project(true);
    IProject closed = project(true);
    closed.close(null);
    IProject plain = project(false);
    ImportResultsFromServerWizard wizard = new ImportResultsFromServerWizard();
    wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(row()));
    WizardDialog dialog = new WizardDialog(_page.getWorkbenchWindow().getShell(), wizard);
    // Non-blocking, so open() returns and the test can type into the page; the finally block
    // closes the dialog.
    dialog.setBlockOnOpen(false);
    dialog.open();
    try {
      IWizardPage page = dialog.getCurrentPage();
      Text name = (Text) get(page, "_projectNameField");
      // An empty name gives only an information message, yet the status is STATUS_ERROR, so the
      // page is incomplete.
      name.setText("");
      expect(page, wizard, ServerUIMessages.ImportResultsSelectRunConfigPage_message1, IMessageProvider.INFORMATION,
          ImportResultsFromServerWizard.STATUS_ERROR);
      name.setText("brandnew");
      expect(page, wizard, NLS.bind(ServerUIMessages.ImportResultsSelectRunConfigPage_message2, "brandnew"),
          IMessageProvider.WARNING, ImportResultsFromServerWizard.STATUS_CREATE_PROJECT_BEFORE_IMPORT);
      name.setText(withoutRc.getName());
      expect(page, wizard, NLS.bind(ServerUIMessages.ImportResultsSelectRunConfigPage_message5, "Basic", withoutRc.getName()),
          IMessageProvider.WARNING, ImportResultsFromServerWizard.STATUS_ADD_RUN_CONFIG_BEFORE_IMPORT);
      name.setText(withRc.getName());
      expect(page, wizard, NLS.bind(ServerUIMessages.ImportResultsSelectRunConfigPage_message6, "Basic", withRc.getName()),
          IMessageProvider.INFORMATION, ImportResultsFromServerWizard.STATUS_IMPORT);
      name.setText(closed.getName());
      expect(page, wizard, NLS.bind(ServerUIMessages.ImportResultsSelectRunConfigPage_message3, closed.getName()),
          IMessageProvider.ERROR, ImportResultsFromServerWizard.STATUS_ERROR);
      name.setText(plain.getName());
      expect(page, wizard, NLS.bind(ServerUIMessages.ImportResultsSelectRunConfigPage_message4, plain.getName()),
          IMessageProvider.ERROR, ImportResultsFromServerWizard.STATUS_ERROR);
      // Going from the no-nature error back to a valid name must drop the stale error message.
      name.setText(withRc.getName());
      assertEquals("a valid name clears the error", null, page.getErrorMessage());
    } finally {
      dialog.close();
    }
  }
}
