/* Stand-in for the host IDE (see README): only what the server plug-in calls. */
package ilog.odms.ide.ui.util;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.PlatformUI;

/** Logs a problem, and when built for dialogs also shows it in an error dialog on the UI thread. */
public class IloStatusHandler {
  private final ILog _log;
  private final String _pluginId;
  private final boolean _dialog;

  public IloStatusHandler(ILog log, String pluginId, boolean dialog) {
    _log = log;
    _pluginId = pluginId;
    _dialog = dialog;
  }

  public void handle(Throwable e) {
    report(new Status(IStatus.WARNING, _pluginId, String.valueOf(e.getMessage()), e));
  }

  public void handleError(Throwable e) {
    report(new Status(IStatus.ERROR, _pluginId, String.valueOf(e.getMessage()), e));
  }

  public void handleError(String message) {
    report(new Status(IStatus.ERROR, _pluginId, message));
  }

  private void report(final IStatus status) {
    _log.log(status);
    if (_dialog)
      PlatformUI.getWorkbench().getDisplay().asyncExec(() -> ErrorDialog.openError(
          PlatformUI.getWorkbench().getDisplay().getActiveShell(), null, null, status));
  }
}
