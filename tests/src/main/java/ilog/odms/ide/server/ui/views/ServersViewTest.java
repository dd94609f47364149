/*
 * Drives the real Servers view and its ODM variant end to end over TestUtil servers. show() opens
 * a view, waits for its update job, and forces default-server mode. The helpers read tree text by
 * column in depth-first order, select elements, and find job rows by server and id. The tests
 * cover rows and columns, the filters with a memento round trip, reloading when the servers
 * change, closing a view during an update, job and application actions across two servers, opening
 * the console, and the ODM view's columns. tearDown closes all editors, hides both views and
 * clears the servers.
 */
package ilog.odms.ide.server.ui.views;

import static ilog.odms.ide.server.ui.TestUtil.call;
import static ilog.odms.ide.server.ui.TestUtil.deploy;
import static ilog.odms.ide.server.ui.TestUtil.get;
import static ilog.odms.ide.server.ui.TestUtil.newServer;
import static ilog.odms.ide.server.ui.TestUtil.submit;
import static ilog.odms.ide.server.ui.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.ilog.optim.server.client.Application;
import com.ibm.ilog.optim.server.client.Job;
import com.ibm.ilog.optim.server.client.exception.UnknownJobException;

import ilog.odms.ide.server.ui.ServerUIMessages;
import ilog.odms.ide.server.ui.TestUtil;
import ilog.odms.ide.server.ui.core.ServerApplication;
import ilog.odms.ide.server.ui.core.ServerDescription;
import ilog.odms.ide.server.ui.core.ServerJob;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.internal.browser.WebBrowserEditor;
import org.eclipse.ui.internal.browser.WebBrowserEditorInput;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The test uses the platform's internal browser editor classes, which raise restriction warnings.
 */
@SuppressWarnings("restriction")
public class ServersViewTest {
  private IWorkbenchPage _page;

  @Before
  public void setUp() {
    _page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    TestUtil.setRunMillis(1000);
  }

  @After
  public void tearDown() {
    // Closes editors without saving; the console test leaves a browser editor open.
    _page.closeAllEditors(false);
    for (String id : new String[] { ServersView.ID_SERVERSCONSOLE_VIEW, "ilog.odms.ide.server.ui.odm.views.OdmServersView" })
      if (_page.findView(id) != null)
        _page.hideView(_page.findView(id));
    TestUtil.setServers();
    TestUtil.setRunMillis(1000);
  }

  /** Shows the view in its default-server mode, whatever state an earlier test left. */
  private ServersView show(String id) throws Exception {
    ServersView view = (ServersView) _page.showView(id);
    waitForUpdate(view);
    // Views whose field reads null are left as they are; otherwise an unchecked filter is checked
    // again and the view reloaded.
    if (get(view, "_filterDefaultServerAction") != null && !action(view, "_filterDefaultServerAction").isChecked()) {
      action(view, "_filterDefaultServerAction").setChecked(true);
      refresh(view);
    }
    return view;
  }

  /** Waits until the view's update job has reloaded the model and the tree. */
  static void waitForUpdate(ServersView view) throws Exception {
    // Read by reflection. The update is done once the job is NONE and the refresh action is
    // enabled again, with a limit of 20000 ms.
    org.eclipse.core.runtime.jobs.Job update = (org.eclipse.core.runtime.jobs.Job) get(view, "_updateJob");
    TestUtil.waitUntil("the servers view update", 20000,
        () -> update.getState() == org.eclipse.core.runtime.jobs.Job.NONE && view.getRefreshAction().isEnabled());
  }

  static void refresh(ServersView view) throws Exception {
    // Runs the refresh and then waits, so callers see the reloaded tree.
    view.getRefreshAction().run();
    waitForUpdate(view);
  }

  private static List<String> rows(ServersView view, int column) {
    List<String> rows = new ArrayList<String>();
    collect(view.getTreeViewer().getTree().getItems(), column, rows);
    return rows;
  }

  private static void collect(TreeItem[] items, int column, List<String> rows) {
    // Pre-order: each item's text comes before its children, so the list reads server,
    // application, job, then the next server.
    for (TreeItem item : items) {
      rows.add(item.getText(column));
      collect(item.getItems(), column, rows);
    }
  }

  private static void select(ServersView view, Object... elements) {
    view.getTreeViewer().setSelection(new StructuredSelection(elements));
    TestUtil.dispatch();
  }

  /** The row of a job of that server: job ids are only unique on one server. */
  private static ServerJob job(ServersView view, ServerDescription of, Job job) {
    // The server is matched first, because the same id can exist on two servers; an AssertionError
    // fails the test when no row matches.
    String id = job.getId();
    for (ServerDescription server : view.getServerModel().getServers())
      if (server.equals(of))
        for (ServerApplication application : server.getApplications())
          if (application.getJobs() != null)
            for (ServerJob row : application.getJobs())
              if (row.getField("id").getStringValue().equals(id))
                return row;
    throw new AssertionError("no job " + id);
  }

  private static Action action(ServersView view, String name) throws Exception {
    return (Action) get(view, name);
  }

  @Test
  public void viewShowsTheDefaultServerThenAllServersWithApplicationsJobsAndColumns() throws Exception {
    ServerDescription def = newServer("main", true);
    def.setLogin("ann");
    ServerDescription other = newServer("second", false);
    // Built directly, not through newServer, with a location that cannot be reached, so its status
    // column reads Off.
    ServerDescription off = new ServerDescription("far", "https://far-away.invalid:8443/odme", false);
    // Registered with the default in the middle; the view still lists main first.
    TestUtil.setServers(other, def, off);
    Application application = deploy(def, "transport_1", true);
    Job job = submit(application, "Basic", "10.1.2.3");
    waitFor(job, Job.Status.PROCESSED);
    deploy(other, "empty_1", true);

    ServersView view = show(ServersView.ID_SERVERSCONSOLE_VIEW);
    assertEquals(7, view.getTreeViewer().getTree().getColumnCount());
    // With only the default server shown, the three rows are its server, application and job.
    assertEquals(List.of("ann@main (" + def.getLocation() + ")", "transport_1", job.getId()), rows(view, 0));
    // Column 6 is the status: On for the server, blank for the application, the processed text for
    // the job.
    assertEquals(List.of(ServerUIMessages.ServersView_statusOn, "", ServerUIMessages.ServersView_statusProcessedNoObj), rows(view, 6));
    assertEquals("Basic", rows(view, 1).get(2));
    assertEquals("0", rows(view, 2).get(2));
    assertFalse(rows(view, 3).get(2).isEmpty());
    assertFalse(rows(view, 4).get(2).isEmpty());
    assertFalse(rows(view, 5).get(2).isEmpty());

    Action onlyDefault = action(view, "_filterDefaultServerAction");
    // The checked state is set before run(), and run() starts the reload that waitForUpdate waits
    // for.
    onlyDefault.setChecked(false);
    onlyDefault.run();
    waitForUpdate(view);
    assertEquals(List.of("ann@main (" + def.getLocation() + ")", "transport_1", job.getId(),
        "second (" + other.getLocation() + ")", "empty_1", "far (https://far-away.invalid:8443/odme)"), rows(view, 0));
    // Row 5 is the unreachable server.
    assertEquals(ServerUIMessages.ServersView_statusOff, rows(view, 6).get(5));

    Action emptyApplications = action(view, "_filterEmptyApplicationsAction");
    emptyApplications.setChecked(true);
    // This filter applies at once, with no wait for an update.
    emptyApplications.run();
    assertFalse(rows(view, 0).contains("empty_1"));

    // Saves the state, changes both actions, then restores from the memento, which restoreState
    // reads from the _memento field.
    XMLMemento memento = XMLMemento.createWriteRoot("view");
    view.saveState(memento);
    assertFalse(memento.getBoolean("filteredDefaultServer"));
    assertTrue(memento.getBoolean("filteredEmptyApplications"));
    assertFalse(memento.getBoolean("filteredProcessedJobs"));
    onlyDefault.setChecked(true);
    emptyApplications.setChecked(false);
    TestUtil.setField(view, "_memento", memento);
    call(view, "restoreState");
    assertFalse("the filter states come back from the memento", onlyDefault.isChecked());
    assertTrue(emptyApplications.isChecked());

    TestUtil.setServers(def);
    // Changing the servers must make the view reload without a refresh.
    TestUtil.waitUntil("the reload on a servers change", 20000, () -> view.getServerModel().getServers().length == 1);
    waitForUpdate(view);
    List<IStatus> errors = new ArrayList<IStatus>();
    // Collects ERROR entries logged while the view is refreshed, closed and sent a servers change.
    ILogListener listener = (status, plugin) -> {
      if (status.getSeverity() == IStatus.ERROR)
        errors.add(status);
    };
    Platform.addLogListener(listener);
    view.getRefreshAction().run();
    ((org.eclipse.core.runtime.jobs.Job) get(view, "_updateJob")).join();
    // Leaves time for UI work the finished update may have queued before the view is hidden.
    Thread.sleep(200);
    _page.hideView(view);
    TestUtil.setServers(other);
    TestUtil.dispatch();
    Platform.removeLogListener(listener);
    assertEquals("a view closed as its update ends, or later, touches no tree: " + errors, 0, errors.size());
    // After hiding, the servers change to other, yet the model must still hold main.
    assertEquals("a closed view no longer follows the servers", "main", view.getServerModel().getServers()[0].getName());
  }

  @Test
  public void jobActionsWorkOnEachElementsOwnServer() throws Exception {
    ServerDescription first = newServer("first", true);
    ServerDescription second = newServer("second", false);
    TestUtil.setServers(first, second);
    Application firstApplication = deploy(first, "app_1", true);
    Application secondApplication = deploy(second, "app_2", true);
    Job firstDone = submit(firstApplication, "Basic", "m");
    Job secondDone = submit(secondApplication, "Basic", "m");
    waitFor(firstDone, Job.Status.PROCESSED);
    waitFor(secondDone, Job.Status.PROCESSED);
    // Set after both first jobs end, so the two Large jobs stay RUNNING.
    TestUtil.setRunMillis(60000);
    Job running = submit(firstApplication, "Large", "m");
    Job runningOnSecond = submit(secondApplication, "Large", "m");
    waitFor(running, Job.Status.RUNNING);
    waitFor(runningOnSecond, Job.Status.RUNNING);

    ServersView view = show(ServersView.ID_SERVERSCONSOLE_VIEW);
    // Clears default-only mode so that rows of the second server appear.
    action(view, "_filterDefaultServerAction").setChecked(false);
    refresh(view);

    select(view, job(view, first, running), job(view, second, runningOnSecond));
    assertTrue(action(view, "_cancelJobsAction").isEnabled());
    // Called by reflection, so the work runs without the action's own wrapper.
    call(view, "cancelJobs");
    assertEquals(Job.Status.ABORTED, running.getStatus());
    assertEquals("each job is cancelled on its own server", Job.Status.ABORTED, runningOnSecond.getStatus());
    assertEquals(ServerUIMessages.ServersView_statusAborted, job(view, first, running).getDisplayValue("status"));

    select(view, job(view, first, firstDone), job(view, second, secondDone));
    call(view, "refreshJobs");
    call(view, "removeJobs");
    waitForUpdate(view);
    // getStatus must throw UnknownJobException for a removed job; if it returns normally, the test
    // fails.
    for (Job removed : new Job[] { firstDone, secondDone })
      try {
        removed.getStatus();
        fail("job " + removed.getId() + " is still on its server");
      } catch (UnknownJobException e) {
      }

    select(view, view.getServerModel().getServers()[0]);
    assertTrue(action(view, "_clearJobsAction").isEnabled());
    Job notStarted = submit(firstApplication, "Basic", "m");
    // The aborted job counts as finished and is cleared; the new job is not finished and stays.
    call(view, "clearFinishedJobs");
    waitForUpdate(view);
    assertEquals("only finished jobs are cleared", 1, firstApplication.getJobs().length);
    assertEquals(notStarted.getId(), firstApplication.getJobs()[0].getId());

    // The first application of each server, so removing them must undeploy on both servers.
    select(view, view.getServerModel().getServers()[0].getApplications()[0], view.getServerModel().getServers()[1].getApplications()[0]);
    assertTrue(action(view, "_removeApplicationsAction").isEnabled());
    call(view, "removeApplications");
    waitForUpdate(view);
    assertEquals(0, first.getCplexServer().getDeployedApplications().length);
    assertEquals(0, second.getCplexServer().getDeployedApplications().length);
  }

  @Test
  public void openConsoleOpensTheBrowserEditorOnTheServerConsole() throws Exception {
    ServerDescription server = newServer("main", true);
    TestUtil.setServers(server);
    ServersView view = show(ServersView.ID_SERVERSCONSOLE_VIEW);
    Action openConsole = action(view, "_openConsoleAction");
    // Disabled with nothing selected and enabled once a server row is selected.
    assertFalse(openConsole.isEnabled());
    select(view, view.getServerModel().getServers()[0]);
    assertTrue(openConsole.isEnabled());
    openConsole.run();
    IEditorPart editor = _page.getActiveEditor();
    assertTrue(editor instanceof WebBrowserEditor);
    WebBrowserEditorInput input = (WebBrowserEditorInput) editor.getEditorInput();
    // The editor opens the server location followed by /console/index.jsp.
    assertEquals(server.getLocation() + "/console/index.jsp", input.getURL().toString());
    assertTrue(input.getName().startsWith("main"));
  }

  @Test
  public void odmServersViewShowsTheFirstServerInItsOwnColumns() throws Exception {
    ServerDescription server = newServer("main", true);
    TestUtil.setServers(server, newServer("other", false));
    Application application = deploy(server, "odm_1", true);
    submit(application, "Basic", "m");
    // The ODM variant shows only the first registered server, so its tree has three rows: server,
    // application and job.
    ServersView view = show("ilog.odms.ide.server.ui.odm.views.OdmServersView");
    Tree tree = view.getTreeViewer().getTree();
    assertEquals(3, tree.getColumnCount());
    assertEquals("Viva", tree.getColumn(0).getText());
    assertEquals("Vegas", tree.getColumn(2).getText());
    List<String> names = rows(view, 0);
    assertEquals(3, names.size());
    assertEquals("main (" + server.getLocation() + ")", names.get(0));
    assertEquals("odm_1", names.get(1));
    // On the job row, column 1 holds only digits and column 2 is the literal prefix followed by
    // digits.
    assertTrue(rows(view, 1).get(2).matches("\\d+"));
    assertTrue(rows(view, 2).get(2).matches("Elvis\\d+"));
  }
}
