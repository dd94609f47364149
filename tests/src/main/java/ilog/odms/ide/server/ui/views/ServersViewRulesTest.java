/*
 * Checks the rules behind the Servers view: ServerJob display values and solution types, duration
 * formatting in the label provider, three viewer filters, column sorting, action enablement for
 * each kind of selection, and the server order in ServerViewModel. Most tests build ServerJob rows
 * directly with row(), so they need no open view. The sorting and enablement tests show the real
 * view. tearDown hides the view if it is shown, clears the servers and sets the run time back to
 * 1000 ms.
 */
package ilog.odms.ide.server.ui.views;

import static ilog.odms.ide.server.ui.TestUtil.call;
import static ilog.odms.ide.server.ui.TestUtil.deploy;
import static ilog.odms.ide.server.ui.TestUtil.get;
import static ilog.odms.ide.server.ui.TestUtil.newServer;
import static ilog.odms.ide.server.ui.TestUtil.submit;
import static ilog.odms.ide.server.ui.TestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.ilog.optim.server.client.Application;
import com.ibm.ilog.optim.server.client.Job;
import com.ibm.ilog.optim.server.client.opl.element.Solution;

import ilog.odms.ide.server.ui.ServerUIMessages;
import ilog.odms.ide.server.ui.TestUtil;
import ilog.odms.ide.server.ui.core.ServerApplication;
import ilog.odms.ide.server.ui.core.ServerDescription;
import ilog.odms.ide.server.ui.core.ServerJob;
import ilog.odms.ide.server.ui.core.ServerViewModel;

import java.util.Arrays;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

/** The rules the Servers view rests on: job status texts, durations, filters, sorting, enablement and model order. */
public class ServersViewRulesTest {
  private final IWorkbenchPage _page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

  @After
  public void tearDown() {
    if (_page.findView(ServersView.ID_SERVERSCONSOLE_VIEW) != null)
      _page.hideView(_page.findView(ServersView.ID_SERVERSCONSOLE_VIEW));
    TestUtil.setServers();
    TestUtil.setRunMillis(1000);
  }

  private static ServerJob row(ServerDescription server, Job job) {
    // A fresh row under an application named "app". Each test builds it after the job's last
    // change, so the row reflects that state.
    return new ServerJob(server, new ServerApplication("app", server), job);
  }

  @Test
  public void jobStatusTextAndSolutionTypeFollowTheServerJob() throws Exception {
    ServerDescription server = newServer("s", true);
    Application application = deploy(server, "app", true);
    // A long run time keeps the first job RUNNING while the two submitted after it wait.
    TestUtil.setRunMillis(60000);
    Job running = submit(application, "Basic", "m");
    waitFor(running, Job.Status.RUNNING);
    Job aborted = submit(application, "Basic", "m");
    Job queued = submit(application, "Large", "m");
    // This job is aborted before it starts; the queued Large job stays not started behind the
    // running one.
    aborted.abort();
    assertEquals(ServerUIMessages.ServersView_statusRunning, row(server, running).getDisplayValue("status"));
    assertEquals(ServerUIMessages.ServersView_statusNotStarted, row(server, queued).getDisplayValue("status"));
    assertEquals(ServerUIMessages.ServersView_statusAborted, row(server, aborted).getDisplayValue("status"));
    // A job still running has no solution yet.
    assertEquals(Solution.Type.NO_SOLUTION, row(server, running).getSolutionType());

    // Shortened so that, once the running job is aborted, the queued Large job finishes within the
    // wait.
    TestUtil.setRunMillis(50);
    running.abort();
    waitFor(queued, Job.Status.PROCESSED);
    ServerJob processed = row(server, queued);
    // This job is processed, and its status text is ServersView_statusProcessedNoObj.
    assertEquals(ServerUIMessages.ServersView_statusProcessedNoObj, processed.getDisplayValue("status"));
    assertEquals(Solution.Type.SOLUTION, processed.getSolutionType());
    assertEquals("Large", processed.getDisplayValue("runconfig"));
    assertEquals("transport", processed.getDisplayValue("project"));

    // Deployed with false as "nomodel", so the job fails. The failure text fills {0} of
    // statusFailed, so the test strips the placeholder, checks the prefix, and looks for the
    // reason separately.
    Job failed = submit(deploy(server, "nomodel", false), "Basic", "m");
    waitFor(failed, Job.Status.FAILED);
    ServerJob failedRow = row(server, failed);
    assertTrue(failedRow.getDisplayValue("status").startsWith(ServerUIMessages.ServersView_statusFailed.replace("{0}", "")));
    assertTrue(failedRow.getDisplayValue("status").contains("no model file"));
    assertEquals(Solution.Type.NO_SOLUTION, failedRow.getSolutionType());

    queued.delete();
    // Recomputing from a job the server has deleted gives NoSuchJob; recomputeInfo must keep both
    // the id and that status.
    processed.computeInfo(queued);
    assertEquals(ServerUIMessages.ServersView_statusNoSuchJob, processed.getDisplayValue("status"));
    processed.recomputeInfo();
    assertEquals("a job the server no longer knows keeps its id", queued.getId(), processed.getDisplayValue("id"));
    assertEquals(ServerUIMessages.ServersView_statusNoSuchJob, processed.getDisplayValue("status"));
  }

  @Test
  public void durationShowsItsLargestUnit() throws Exception {
    ServersViewLabelProvider labels = new ServersViewLabelProvider();
    // 3723500 ms = 3600000 (1 h) + 120000 (2 min) + 3000 (3 s) + 500 ms, and the 500 ms are
    // dropped.
    assertEquals("1 h 2 min 3 s", call(labels, "formatDuration", 3723500L));
    assertEquals("1 min 1 s", call(labels, "formatDuration", 61000L));
    // Once a duration reaches a second, milliseconds are dropped: 5400 gives "5 s".
    assertEquals("5 s", call(labels, "formatDuration", 5400L));
    // Below one second the value is shown in milliseconds.
    assertEquals("999 ms", call(labels, "formatDuration", 999L));
  }

  @Test
  public void filtersKeepFinishedJobsThisMachinesJobsAndApplicationsWithJobs() throws Exception {
    ServerDescription server = newServer("s", true);
    Application application = deploy(server, "app", true);
    // Submitted under ServersViewerUserJobsFilter.MACHINEID, so the user filter treats it as this
    // machine's job.
    Job mine = submit(application, "Basic", ServersViewerUserJobsFilter.MACHINEID);
    waitFor(mine, Job.Status.PROCESSED);
    TestUtil.setRunMillis(60000);
    // Another submitter, running long enough to stay unfinished until it is aborted below.
    Job theirs = submit(application, "Basic", "192.0.2.1");
    waitFor(theirs, Job.Status.RUNNING);
    ServerApplication withJobs = new ServerApplication("a", server);
    withJobs.setJobs(new ServerJob[] { row(server, mine) });

    ServersViewerProcessedJobsFilter processed = new ServersViewerProcessedJobsFilter();
    // Null viewer and parent are passed: the filters decide from the element alone.
    assertTrue(processed.select(null, null, row(server, mine)));
    assertFalse(processed.select(null, null, row(server, theirs)));
    theirs.abort();
    // Aborted counts as finished for the processed-jobs filter.
    assertTrue(processed.select(null, null, row(server, theirs)));
    // Elements that are not jobs, such as a server, pass this filter.
    assertTrue(processed.select(null, null, server));

    ServersViewerUserJobsFilter user = new ServersViewerUserJobsFilter();
    assertTrue(user.select(null, null, row(server, mine)));
    assertFalse(user.select(null, null, row(server, theirs)));

    ServersViewerEmptyApplicationsFilter empty = new ServersViewerEmptyApplicationsFilter();
    // An application with no jobs is hidden; one with at least one job is kept.
    assertFalse(empty.select(null, null, new ServerApplication("b", server)));
    assertTrue(empty.select(null, null, withJobs));
  }

  private static String[] runConfigColumn(Tree tree) {
    // Text of column 1 for each job row under the first server's first application.
    return Arrays.stream(tree.getItem(0).getItem(0).getItems()).map(item -> item.getText(1)).toArray(String[]::new);
  }

  @Test
  public void sortingFollowsTheClickedColumnAndFlipsOnASecondClick() throws Exception {
    ServerDescription server = newServer("s", true);
    TestUtil.setServers(server);
    Application application = deploy(server, "app", true);
    // Large is submitted before Basic, so an ascending sort gives a different order from
    // submission.
    submit(application, "Large", "m");
    waitFor(submit(application, "Basic", "m"), Job.Status.PROCESSED);
    ServersView view = (ServersView) _page.showView(ServersView.ID_SERVERSCONSOLE_VIEW);
    ServersViewTest.refresh(view);
    Tree tree = view.getTreeViewer().getTree();
    TreeColumn runConfigs = tree.getColumn(1);
    // A synthetic Selection event stands in for a click on the column header.
    runConfigs.notifyListeners(SWT.Selection, new Event());
    assertEquals(runConfigs, tree.getSortColumn());
    // The first click sorts DOWN and gives Basic before Large; the second click flips to UP and
    // reverses them.
    assertEquals(SWT.DOWN, tree.getSortDirection());
    assertArrayEquals(new String[] { "Basic", "Large" }, runConfigColumn(tree));
    runConfigs.notifyListeners(SWT.Selection, new Event());
    assertEquals(SWT.UP, tree.getSortDirection());
    assertArrayEquals(new String[] { "Large", "Basic" }, runConfigColumn(tree));
  }

  @Test
  public void actionsAreEnabledOnlyForTheSelectionsTheyHandle() throws Exception {
    ServerDescription server = newServer("s", true);
    TestUtil.setServers(server);
    Application application = deploy(server, "app", true);
    Job processed = submit(application, "Basic", "m");
    waitFor(processed, Job.Status.PROCESSED);
    Job failed = submit(deploy(server, "nomodel", false), "Basic", "m");
    waitFor(failed, Job.Status.FAILED);
    // Set after the first two jobs end, so only the third job stays RUNNING.
    TestUtil.setRunMillis(60000);
    Job running = submit(application, "Basic", "m");
    waitFor(running, Job.Status.RUNNING);
    ServersView view = (ServersView) _page.showView(ServersView.ID_SERVERSCONSOLE_VIEW);
    ServersViewTest.refresh(view);
    ServerDescription shown = view.getServerModel().getServers()[0];
    ServerApplication app = Arrays.stream(shown.getApplications()).filter(a -> a.getName().equals("app")).findFirst().get();
    ServerJob processedRow = null, runningRow = null;
    // The app holds one processed job and one running job, so every job that is not PROCESSED is
    // the running row.
    for (ServerJob job : app.getJobs())
      if (job.getStatus() == Job.Status.PROCESSED)
        processedRow = job;
      else
        runningRow = job;
    ServerJob failedRow = Arrays.stream(shown.getApplications()).filter(a -> a.getName().equals("nomodel")).findFirst().get().getJobs()[0];

    String[] names = { "_importResultAction", "_cancelJobsAction", "_removeJobsAction", "_refreshJobsAction",
        "_removeApplicationsAction", "_clearJobsAction", "_openConsoleAction" };
    Object[][] selections = { { processedRow }, { runningRow }, { runningRow, processedRow }, { failedRow }, { app }, { shown },
        { shown, processedRow } };
    // Row i is selections[i] and column a is names[a]. For example, running plus processed enables
    // only remove and refresh. An application enables only remove applications. A server, even
    // with a job also selected, enables clear and open console.
    boolean[][] expected = {
        { true, false, true, true, false, false, false },
        { false, true, true, true, false, false, false },
        { false, false, true, true, false, false, false },
        { false, false, true, true, false, false, false },
        { false, false, false, false, true, false, false },
        { false, false, false, false, false, true, true },
        { false, false, false, false, false, true, true } };
    for (int i = 0; i < selections.length; i++) {
      view.getTreeViewer().setSelection(new StructuredSelection(selections[i]));
      // Pending UI events are processed so that the actions see the new selection before they are
      // checked.
      TestUtil.dispatch();
      for (int a = 0; a < names.length; a++)
        assertEquals("selection " + i + ", " + names[a], expected[i][a], ((Action) get(view, names[a])).isEnabled());
    }
  }

  private static String[] order(boolean onlyDefault) {
    // A new model over the TestUtil servers; with onlyDefault set, only the default server is
    // kept.
    return Arrays.stream(new ServerViewModel(onlyDefault).getServers()).map(ServerDescription::getName).toArray(String[]::new);
  }

  @Test
  public void modelHoldsEachServerOnceWithTheDefaultFirst() {
    TestUtil.setServers(newServer("a", false), newServer("b", true), newServer("c", false));
    // The default b moves to the front; the other servers keep the order they were registered in.
    assertArrayEquals(new String[] { "b", "a", "c" }, order(false));
    assertArrayEquals(new String[] { "b" }, order(true));
    TestUtil.setServers(newServer("a", false), newServer("b", false));
    assertArrayEquals(new String[] { "a", "b" }, order(false));
    // Without a default server the default-only model is empty.
    assertArrayEquals(new String[0], order(true));
    TestUtil.setServers(newServer("a", true), newServer("b", true), newServer("c", false));
    // With a and b both flagged as default, b comes first and is the one kept in default-only
    // mode.
    assertArrayEquals(new String[] { "b", "a", "c" }, order(false));
    assertArrayEquals(new String[] { "b" }, order(true));
  }
}
