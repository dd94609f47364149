package ilog.odms.ide.server.ui;

import ilog.odms.ide.server.ui.actions.RunOnServerTest;
import ilog.odms.ide.server.ui.preferences.PreferencesTest;
import ilog.odms.ide.server.ui.views.ImportResultTest;
import ilog.odms.ide.server.ui.views.ServersViewRulesTest;
import ilog.odms.ide.server.ui.views.ServersViewTest;

import java.util.Arrays;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs the tests on the UI thread once the workbench is up, prints "N passed, N failed" and closes
 * the workbench. The system property serverui.tests may name the test classes to run.
 */
public class TestRunner implements IStartup {
  static final Class<?>[] TESTS = { BundleTest.class, PreferencesTest.class, ServersViewTest.class, ServersViewRulesTest.class, RunOnServerTest.class, ImportResultTest.class };

  public void earlyStartup() {
    String only = System.getProperty("serverui.tests", "");
    Class<?>[] tests = Arrays.stream(TESTS).filter(c -> only.isEmpty() || only.contains(c.getSimpleName())).toArray(Class<?>[]::new);
    Result[] result = new Result[1];
    PlatformUI.getWorkbench().getDisplay().syncExec(() -> result[0] = JUnitCore.runClasses(tests));
    for (Failure failure : result[0].getFailures())
      System.out.println("FAILED " + failure.getTestHeader() + ": " + failure.getTrace());
    System.out.println();
    System.out.println((result[0].getRunCount() - result[0].getFailureCount()) + " passed, "
        + result[0].getFailureCount() + " failed");
    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
  }
}
