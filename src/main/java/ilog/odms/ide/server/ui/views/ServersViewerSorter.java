/*
 * Orders tree siblings by the tree's current sort column and direction, as set by
 * ServersViewSorterAdaptor. Applications are sorted by name, ignoring case, and only under column
 * 0. Jobs are sorted by the field behind the clicked column, with indices matching the label
 * provider's columns. Any other pairing, including two servers, compares equal. SWT.UP reverses
 * the result.
 */
package ilog.odms.ide.server.ui.views;

import ilog.odms.ide.server.ui.core.ServerApplication;
import ilog.odms.ide.server.ui.core.ServerJob;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Sorter for jobs.
 */
public class ServersViewerSorter extends ViewerSorter {

  @Override
  public int category(Object obj) {
    // Every element shares one category, so only compare decides the order.
    return 0;
  }

  @Override
  public int compare(Viewer viewer, Object e1, Object e2) {

    Tree tree = ((TreeViewer) viewer).getTree();
    TreeColumn sortColumn = tree.getSortColumn();
    // Until a header has been clicked there is no sort column, so every pair compares equal.
    if (sortColumn == null) {
      return 0;
    }
    int dir = tree.getSortDirection();
    // The column's position in the tree, which is the same index the label provider uses.
    int columnIndex = tree.indexOf(sortColumn);

    int rc = 0;
    if (e1 instanceof ServerApplication && e2 instanceof ServerApplication) {
      ServerApplication app1 = (ServerApplication) e1;
      ServerApplication app2 = (ServerApplication) e2;
      if (columnIndex == 0) {
        rc = app1.getName().compareToIgnoreCase(app2.getName());
      }
    } else if (e1 instanceof ServerJob && e2 instanceof ServerJob) {
      ServerJob job1 = (ServerJob) e1;
      ServerJob job2 = (ServerJob) e2;
      rc = compareJobs(columnIndex, job1, job2);
    }
    // UP negates the result, so the order under UP is the reverse of the order under DOWN.
    if (dir == SWT.UP) {
      rc = -rc;
    }
    return rc;
  }

  /**
   * @param column
   *          The column
   * @param job1
   *          The left-hand side job
   * @param job2
   *          The right-hand side job
   * @return The comparison result
   */
  public int compareJobs(int column, ServerJob job1, ServerJob job2) {
    switch (column) {
      case 0:
        return job1.compareTo(job2, "id"); //$NON-NLS-1$
      case 1:
        return job1.compareTo(job2, "runconfig"); //$NON-NLS-1$
      case 2:
        return job1.compareTo(job2, "retries"); //$NON-NLS-1$
      case 3:
        return job1.compareTo(job2, "created"); //$NON-NLS-1$
      case 4:
        return job1.compareTo(job2, "started"); //$NON-NLS-1$
      case 5:
        return job1.compareTo(job2, "duration"); //$NON-NLS-1$
      case 6:
        return job1.compareTo(job2, "status"); //$NON-NLS-1$
    }
    // Columns outside 0-6 rank all jobs as equal.
    return 0;
  }
}
