/*
 * Keeps only jobs in a finished state (PROCESSED, FAILED or ABORTED) and hides every other status,
 * such as RUNNING. Servers, applications and any other elements always pass.
 */
package ilog.odms.ide.server.ui.views;

import com.ibm.ilog.optim.server.client.Job;

import ilog.odms.ide.server.ui.core.ServerJob;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Filter that removes jobs being processed (either running or waiting in
 * queue).
 */
public class ServersViewerProcessedJobsFilter extends ViewerFilter {

  @Override
  public boolean select(Viewer viewer, Object parentElement, Object element) {
    if (element instanceof ServerJob) {
      ServerJob job = (ServerJob) element;
      Job.Status status = job.getStatus();
      if (status == Job.Status.PROCESSED || status == Job.Status.FAILED
          || status == Job.Status.ABORTED) {
        return true;
      } else {
        return false;
      }
    }
    return true;
  }
}
