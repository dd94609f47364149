package ilog.odms.ide.server.ui;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

/**
 * Runs the tests on the UI thread once the workbench is up, prints "N passed, N failed" and closes
 * the workbench.
 */
public class TestRunner implements IStartup {
  static final Class<?>[] TESTS = { SmokeTest.class };

  public void earlyStartup() {
    Result[] result = new Result[1];
    PlatformUI.getWorkbench().getDisplay().syncExec(() -> result[0] = JUnitCore.runClasses(TESTS));
    for (Failure failure : result[0].getFailures())
      System.out.println("FAILED " + failure.getTestHeader() + ": " + failure.getTrace());
    System.out.println((result[0].getRunCount() - result[0].getFailureCount()) + " passed, "
        + result[0].getFailureCount() + " failed");
    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
  }
}
