/*
 * Handles clicks on tree column headers. A newly clicked column becomes the sort column with
 * direction DOWN, and clicking the current sort column again toggles between UP and DOWN. After
 * the tree's sort state is updated, the view resets its sorter and the viewer is refreshed so the
 * rows are re-sorted.
 */
package ilog.odms.ide.server.ui.views;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class ServersViewSorterAdaptor extends SelectionAdapter {

  private ServersView _serversView;

  public ServersViewSorterAdaptor(ServersView view) {
    _serversView = view;
  }

  public void widgetSelected(SelectionEvent event) {
    TreeViewer treeviewer = _serversView.getTreeViewer();
    Tree tree = treeviewer.getTree();
    TreeColumn sortColumn = tree.getSortColumn();
    // The listener must be registered on a TreeColumn, because event.widget is cast to one.
    TreeColumn currColumn = (TreeColumn) event.widget;
    int dir = SWT.DOWN;
    if (sortColumn == currColumn) {
      dir = tree.getSortDirection() == SWT.UP ? SWT.DOWN : SWT.UP;
    } else {
      tree.setSortColumn(currColumn);
    }
    tree.setSortDirection(dir);
    _serversView.resetSorter();
    treeviewer.refresh();
  }
}
