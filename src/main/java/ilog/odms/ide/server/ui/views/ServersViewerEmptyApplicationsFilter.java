/*
 * Hides applications whose jobs array is null; servers, jobs and applications with a non-null
 * array, even an empty one, are kept.
 */
package ilog.odms.ide.server.ui.views;

import ilog.odms.ide.server.ui.core.ServerApplication;
import ilog.odms.ide.server.ui.core.ServerJob;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Filter that removes server applications without jobs.
 */
public class ServersViewerEmptyApplicationsFilter extends ViewerFilter {

  @Override
  public boolean select(Viewer viewer, Object parentElement, Object element) {
    if (element instanceof ServerApplication) {
      ServerApplication application = (ServerApplication) element;
      ServerJob[] jobs = application.getJobs();
      if (jobs == null) {
        return false;
      }
    }
    // Every element that is not an application passes.
    return true;
  }

}
