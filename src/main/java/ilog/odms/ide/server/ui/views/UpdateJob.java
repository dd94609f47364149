package ilog.odms.ide.server.ui.views;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * The displayed model can be updated asynchronously by this job.
 */
class UpdateJob extends Job {

  private final ServersView _view;

  /**
   * Create the job to update the given view.
   * @param view The view to update
   */
  public UpdateJob(ServersView view) {
    super("ServersView.UpdateJob"); //$NON-NLS-1$
    _view = view;
  }

  @Override
  protected IStatus run(IProgressMonitor monitor) {

    // disable user input
    if (_view.getRefreshAction() != null) {
      _view.getRefreshAction().setEnabled(false);
    }
    // rebuild the server model
    _view.getServerModel().build(_view, monitor);
    // A cancel seen after the build is reported as CANCEL_STATUS, and the model keeps whatever
    // build produced.
    if (monitor.isCanceled()) {
      return Status.CANCEL_STATUS;
    }
    return Status.OK_STATUS;
  }
}
