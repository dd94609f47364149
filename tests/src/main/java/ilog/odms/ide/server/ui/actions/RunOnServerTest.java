/*
 * Exercises the server actions of the projects view's context menu: running run configurations on
 * a server and restoring a server result zip. Each test imports a fresh copy of the sample
 * project, saves the servers it needs into the plugin preferences, builds the menu through
 * IloRunOnServerActionGroup for a selection, runs the resulting actions and then checks the
 * applications and jobs that the server holds. setUp must set the job run time and open the view
 * before importing, and tearDown deletes the project and empties the server list so that no test
 * sees another's servers. The restore tests answer the native file dialog with simulated
 * keystrokes that TestUtil starts before the action runs.
 */
package ilog.odms.ide.server.ui.actions;

import static ilog.odms.ide.server.ui.TestUtil.newServer;
import static ilog.odms.ide.server.ui.TestUtil.onDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import ilog.odms.ide.server.ui.views.ServersView;
import ilog.odms.ide.server.ui.views.ServersViewerUserJobsFilter;
import ilog.odms.ide.ui.IloMessages;
import ilog.odms.ide.ui.projects.IloProjectsView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Run on server and restore from a server zip, from the context menu of the host's projects view. */
public class RunOnServerTest {
  /**
   * Shared by all instances, so that each imported project gets its own workspace name (run1,
   * run2, and so on) and the second project in the label test gets one too.
   */
  private static int _lastProject;
  private IWorkbenchPage _page;
  private IloProjectsView _view;
  private IProject _project;
  private IloOplProject _model;
  private IloRunConfig _basic, _large;

  @Before
  public void setUp() throws Exception {
    // From here on, every job on the server takes 1000 ms, which fits well inside the 20 s that
    // TestUtil.waitFor allows.
    TestUtil.setRunMillis(1000);
    _page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    _view = (IloProjectsView) _page.showView(IloProjectsView.ID);
    _project = TestUtil.importSample("run" + (++_lastProject));
    // The project adapts to its OPL model, and the sample's run configurations named Basic and
    // Large come from that model.
    _model = (IloOplProject) _project.getAdapter(IloProjectElement.class);
    _basic = _model.getRunConfig("Basic");
    _large = _model.getRunConfig("Large");
  }

  @After
  public void tearDown() throws Exception {
    // Passing true for the content flag removes the temporary copy on disk as well as the
    // workspace entry.
    _project.delete(true, true, null);
    // With no arguments an empty list is saved, so the next test starts with no server.
    TestUtil.setServers();
  }

  /** The context menu of the projects view for this selection, as it is filled when it opens. */
  private IStructuredSelection select(Object... selection) {
    // The refresh and expandAll calls put the children of the run configurations into the tree, so
    // that setSelection can select them; if an element were missing, the selection would be
    // smaller and the assert would fail.
    _view.getViewer().refresh();
    _view.getViewer().expandAll();
    _view.getViewer().setSelection(new StructuredSelection(selection));
    assertEquals(selection.length, _view.getViewer().getStructuredSelection().size());
    return _view.getViewer().getStructuredSelection();
  }

  /**
   * A fresh menu holding only the "group.runConfig" marker is filled the way the view's menu is
   * filled when it opens, with the group's context taken from the viewer's current selection.
   */
  private MenuManager menu(IloRunOnServerActionGroup group, Object... selection) {
    select(selection);
    MenuManager menu = new MenuManager();
    menu.add(new GroupMarker("group.runConfig"));
    group.setContext(new ActionContext(_view.getViewer().getSelection()));
    group.fillContextMenu(menu);
    return menu;
  }

  private static List<IContributionItem> entries(MenuManager menu) {
    List<IContributionItem> entries = new ArrayList<IContributionItem>(Arrays.asList(menu.getItems()));
    // Separators and group markers are dropped, so indices count only actions and submenus.
    entries.removeIf(item -> item.isSeparator() || item.isGroupMarker());
    return entries;
  }

  private static IAction action(IContributionItem item) {
    return ((ActionContributionItem) item).getAction();
  }

  private static Application application(ServerDescription server) throws Exception {
    Application[] applications = server.getCplexServer().getDeployedApplications();
    // Fails unless the server holds exactly one deployed application.
    assertEquals(1, applications.length);
    return applications[0];
  }

  @Test
  public void runThisOnTheServerDeploysOnceAndSubmitsAJobPerRunConfiguration() throws Exception {
    ServerDescription server = newServer("main", true);
    TestUtil.setServers(server);
    IloRunOnServerActionGroup group = new IloRunOnServerActionGroup(_view);
    List<IContributionItem> entries = entries(menu(group, _basic));
    assertEquals(1, entries.size());
    IAction runThis = action(entries.get(0));
    assertEquals(NLS.bind(ServerUIMessages.menuRunOnServer, ServerUIMessages.menuRun_This_OnServer, "main"), runThis.getText());
    ServersView servers = (ServersView) _page.showView(ServersView.ID_SERVERSCONSOLE_VIEW);
    runThis.run();
    // The Servers view fills its model asynchronously, so the UI loop runs until it shows one
    // server with exactly one application.
    TestUtil.waitUntil("the Servers view showing the new application", 20000, () -> servers.getServerModel().getServers().length == 1
        && servers.getServerModel().getServers()[0].getApplications() != null
        && servers.getServerModel().getServers()[0].getApplications().length == 1);
    _page.hideView(servers);
    Application application = application(server);
    // The application is named after the project, then "_", then a suffix; for run1_abc the suffix
    // is abc, because the substring starts after the five characters of "run1_".
    String checksum = application.getName().substring(_project.getName().length() + 1);
    assertTrue(application.getName().startsWith(_project.getName() + "_"));
    Map<String, String> parameters = application.getJobs()[0].getJobSummary().getParameters();
    assertEquals("Basic", parameters.get("RUN_CONFIG"));
    assertEquals(_project.getName(), parameters.get("PROJECT_NAME"));
    assertEquals(ServersViewerUserJobsFilter.MACHINEID, parameters.get("MACHINE_ID"));
    // The job must be processed before the next run, so that the reuse check below counts finished
    // work.
    TestUtil.waitFor(application.getJobs()[0], Job.Status.PROCESSED);

    action(entries(menu(group, _large)).get(0)).run();
    // A second run of an unchanged project adds a job to the same application instead of deploying
    // again.
    assertEquals("an unchanged project reuses its application", 2, application(server).getJobs().length);
    assertEquals("Large", application.getJobs()[1].getJobSummary().getParameters().get("RUN_CONFIG"));

    // Rewriting transport.mod changes the project, so the next run deploys a second application
    // whose suffix differs from the first.
    Files.writeString(_project.getFile("transport.mod").getLocation().toFile().toPath(), "// changed\n");
    runThis = action(entries(menu(group, _basic)).get(0));
    runThis.run();
    Application[] applications = server.getCplexServer().getDeployedApplications();
    assertEquals("a changed project is deployed again", 2, applications.length);
    assertFalse(applications[1].getName().endsWith(checksum));

    // The action is built while the project is still whole; deleting .oplproject afterwards makes
    // packaging fail when it runs, and expectErrorDialog arms the dialog watcher before running
    // it.
    IAction broken = action(entries(menu(group, _basic)).get(0));
    Files.delete(_project.getFile(".oplproject").getLocation().toFile().toPath());
    TestUtil.expectErrorDialog("a project that cannot be packaged", broken::run);
  }

  @Test
  public void severalServersGiveOneEntryPerServerWithTheDefaultMarked() throws Exception {
    ServerDescription main = newServer("main", true);
    ServerDescription other = newServer("other", false);
    TestUtil.setServers(main, other);
    IloRunOnServerActionGroup group = new IloRunOnServerActionGroup(_view);
    // Two children of Basic count as one target, yet with two servers the single entry is a
    // submenu that lists the default server first, under its own label.
    List<IContributionItem> entries = entries(menu(group, _basic.getChildren()[0], _basic.getChildren()[1]));
    assertEquals(1, entries.size());
    MenuManager submenu = (MenuManager) entries.get(0);
    assertEquals(NLS.bind(ServerUIMessages.menuDynamicRunThisOn, ServerUIMessages.menuRun_This_OnServer), submenu.getMenuText());
    assertEquals(2, submenu.getItems().length);
    assertEquals(NLS.bind(ServerUIMessages.menuRunOnDefaultServer, "main"), action(submenu.getItems()[0]).getText());
    assertEquals("other", action(submenu.getItems()[1]).getText());
    action(submenu.getItems()[1]).run();
    // Running the second entry deploys only on that server.
    assertEquals(0, main.getCplexServer().getDeployedApplications().length);
    assertEquals("Basic", application(other).getJobs()[0].getJobSummary().getParameters().get("RUN_CONFIG"));
  }

  @Test
  public void projectSubmenuListsRunAllTheDefaultEachRunConfigurationAndRestore() throws Exception {
    ServerDescription main = newServer("main", true);
    TestUtil.setServers(main, newServer("other", false));
    IloRunOnServerActionGroup group = new IloRunOnServerActionGroup(_view);
    menu(group, _model);
    MenuManager submenu = (MenuManager) entries(menu(group, _model)).get(0);
    assertEquals(ServerUIMessages.menuDynamicRunOnServer, submenu.getMenuText());
    List<IContributionItem> entries = entries(submenu);
    // The five entries are: the run-all submenu, the default run configuration, Basic (marked as
    // the default), Large, and restore.
    assertEquals(5, entries.size());
    MenuManager runAll = (MenuManager) entries.get(0);
    assertEquals("the run-all submenu is rebuilt on each opening", 2, runAll.getItems().length);
    assertTrue(action(runAll.getItems()[1]).isEnabled());
    assertEquals(NLS.bind(ServerUIMessages.menuRunOnServerRCS, IloMessages.menuRunDefaultRunConfig, "main"), action(entries.get(1)).getText());
    assertEquals(NLS.bind(ServerUIMessages.menuRunOnServerRCS, "Basic (default)", "main"), action(entries.get(2)).getText());
    assertEquals(NLS.bind(ServerUIMessages.menuRunOnServerRCS, "Large", "main"), action(entries.get(3)).getText());
    assertTrue(action(entries.get(4)) instanceof IloRestoreFromServerAction);

    action(entries.get(3)).run();
    assertEquals("Large", application(main).getJobs()[0].getJobSummary().getParameters().get("RUN_CONFIG"));
    action(entries.get(1)).run();
    assertEquals("Basic", application(main).getJobs()[1].getJobSummary().getParameters().get("RUN_CONFIG"));
    // Run-all submits one job for each of the project's two run configurations, so the two earlier
    // jobs become four.
    action(runAll.getItems()[0]).run();
    assertEquals(4, application(main).getJobs().length);
  }

  @Test
  public void withNoServerTheServersPageOpensAndTheRunGoesToTheServerAddedThere() throws Exception {
    IloRunOnServerActionGroup group = new IloRunOnServerActionGroup(_view);
    IAction runThis = action(entries(menu(group, _large)).get(0));
    // With no server saved, the label takes the no-server form.
    assertEquals(NLS.bind(ServerUIMessages.menuRunOnServer_NoServer, ServerUIMessages.menuRun_This_OnServer), runThis.getText());
    // Armed before the run, because running opens the preference dialog modally; the watcher adds
    // the local server on the Servers page and presses OK, and the run then continues on that
    // server.
    onDialog(PreferenceDialog.class, dialog -> {
      TestUtil.call(dialog.getSelectedPage(), "addLocalServer");
      TestUtil.call(dialog, "okPressed");
    });
    runThis.run();
    ServerDescription added = TestUtil.findServer("Localhost");
    assertNotNull(added);
    Application[] applications = added.getCplexServer().getDeployedApplications();
    // The last application is taken, because the Localhost server may already hold applications
    // from earlier runs.
    assertEquals("Large", applications[applications.length - 1].getJobs()[0].getJobSummary().getParameters().get("RUN_CONFIG"));
  }

  @Test
  public void restoreUnzipsAServerResultAndHandsTheRevisionToTheHost() throws Exception {
    ServerDescription server = newServer("main", true);
    // The application is deployed and its job submitted directly through the client, not through
    // the menu, so that only restore is exercised here.
    Application application = TestUtil.deploy(server, "restore_1", true);
    Job job = TestUtil.submit(application, "Basic", "m");
    TestUtil.waitFor(job, Job.Status.PROCESSED);
    File zip = TestUtil.tempFile(".zip");
    try (FileOutputStream out = new FileOutputStream(zip)) {
      job.exportResult(out);
    }
    List<IContributionItem> projectMenu = entries((MenuManager) entries(menu(new IloRunOnServerActionGroup(_view), _model)).get(0));
    // Restore is the last entry of the project submenu.
    IAction restore = action(projectMenu.get(projectMenu.size() - 1));
    // Typing must be scheduled before run(), because the file dialog blocks until it is answered.
    TestUtil.typeInFileDialog(zip.getPath());
    restore.run();
    File unzip = IloRestoreFromServerAction.getUnzipLocation(false).toFile();
    // The result unzips to hold the project under +project and the solution file beside it.
    assertTrue(new File(unzip, "+project/transport.mod").isFile());
    assertEquals("SOLUTION", Files.readString(new File(unzip, "solution.txt").toPath()));
    List<IloSolutionRevision> revisions = IloSolutionHistoryManager.getRevisions();
    IloSolutionRevision revision = revisions.get(revisions.size() - 1);
    // The host's newest solution revision is named after the zip file and points at the unzip
    // folder.
    assertEquals(zip.getName(), revision.getDisplayName());
    assertEquals(IloRestoreFromServerAction.getUnzipLocation(false), revision.getRevisionLocationPath());
  }

  @Test
  public void restoreMakesFolderEntriesAndSkipsAnEntryThatWouldLandOutsideTheFolder() throws Exception {
    File zip = TestUtil.tempFile(".zip");
    // The zip has a folder entry, an entry whose path climbs out through "../", and an ordinary
    // file.
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      out.putNextEntry(new ZipEntry("+project/data/"));
      out.putNextEntry(new ZipEntry("../escaped.txt"));
      out.write("out".getBytes(StandardCharsets.UTF_8));
      out.putNextEntry(new ZipEntry("+project/kept.txt"));
      out.write("in".getBytes(StandardCharsets.UTF_8));
    }
    TestUtil.typeInFileDialog(zip.getPath());
    new IloRestoreFromServerAction(_view.getSite().getSelectionProvider()).run();
    File unzip = IloRestoreFromServerAction.getUnzipLocation(false).toFile();
    assertTrue(new File(unzip, "+project/data").isDirectory());
    assertTrue(new File(unzip, "+project/kept.txt").isFile());
    // The climbing entry must not be written into the folder's parent.
    assertFalse(new File(unzip.getParentFile(), "escaped.txt").exists());
  }

  private List<String> targets(Object... selection) throws Exception {
    List<String> names = new ArrayList<String>();
    // The names of the run configurations that getTarget returns, in its order.
    for (IloRunConfig rc : new IloRunThisOnServerAction(_view.getSite()).getTarget(new StructuredSelection(selection)))
      names.add(rc.getElementName());
    return names;
  }

  @Test
  public void eachSelectionTargetsItsRunConfigurationsOnce() throws Exception {
    assertEquals(List.of("Basic"), targets(_basic));
    // Children of a run configuration stand for that run configuration, and duplicates collapse to
    // one.
    assertEquals(List.of("Basic"), targets(_basic.getChildren()[0], _basic.getChildren()[1]));
    assertEquals(List.of("Basic"), targets(_basic, _basic.getChildren()[1]));
    assertEquals(List.of("Basic", "Large"), targets(_model));
    // Order follows the selection: Large's child gives Large, the project adds Basic (Large is
    // already there), and Basic itself is already present, giving [Large, Basic].
    assertEquals(List.of("Large", "Basic"), targets(_large.getChildren()[0], _model, _basic));
  }

  @Test
  public void labelsAndEnablementFollowTheSelection() throws Exception {
    ServerDescription server = newServer("main", true);
    server.setLogin("ann");
    TestUtil.setServers(server);
    IloRunThisOnServerAction runThis = new IloRunThisOnServerAction(_view.getSite());
    // Two run configurations take the plural label, and a server with a login shows as login@name.
    runThis.selectionChanged(select(_basic, _large));
    assertTrue(runThis.isEnabled());
    assertEquals("the menu shows the whole label", NLS.bind(ServerUIMessages.menuRunOnServer, ServerUIMessages.menuRun_Those_OnServer,
        "ann@main"), Action.removeAcceleratorText(runThis.getText()));
    // Children of two different run configurations disable the action.
    runThis.selectionChanged(new StructuredSelection(new Object[] { _basic.getChildren()[0], _large.getChildren()[0] }));
    assertFalse("references of two run configurations", runThis.isEnabled());

    IloRunRunConfigOnServerAction runDefault = new IloRunRunConfigOnServerAction(_view.getSite(), true, null, false);
    runDefault.selectionChanged(new StructuredSelection(_large));
    assertTrue(runDefault.isEnabled());
    assertEquals(NLS.bind(ServerUIMessages.menuRunOnServerRCS, IloMessages.menuRunDefaultRunConfig, "ann@main"),
        Action.removeAcceleratorText(runDefault.getText()));

    // A second sample project supplies an element from another project, and the finally block
    // deletes it even if an assert fails.
    IProject second = TestUtil.importSample("other" + (++_lastProject));
    try {
      IloRunConfig foreign = ((IloOplProject) second.getAdapter(IloProjectElement.class)).getRunConfig("Basic");
      IloRunRunConfigByNameOnServerAction byName = new IloRunRunConfigByNameOnServerAction(_view.getSite(), "Large", "Large", null, false);
      byName.selectionChanged(new StructuredSelection(_basic));
      assertTrue(byName.isEnabled());
      byName.selectionChanged(new StructuredSelection(new Object[] { _basic, foreign }));
      // Both the by-name action and the default action are disabled when the selection spans two
      // projects.
      assertFalse("elements of two projects", byName.isEnabled());
      runDefault.selectionChanged(new StructuredSelection(new Object[] { _basic, foreign }));
      assertFalse(runDefault.isEnabled());
    } finally {
      second.delete(true, true, null);
    }
  }
}
