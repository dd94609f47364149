package ilog.odms.ide.server.ui.odm.views;

import ilog.odms.ide.server.ui.core.ServerViewModel;
import ilog.odms.ide.server.ui.views.ServersView;
import ilog.odms.ide.server.ui.views.ServersViewerSorter;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.IBaseLabelProvider;

/**
 * The OdmServersView class inherits most of its behaviour and display
 * capabilities from ServersView. It only updates column information and
 * the displayed information.
 */
public class OdmServersView extends ServersView {

  /**
   * The names, the widths and the label provider's column cases must stay aligned by index: 0, 1
   * and 2.
   */
  private static String _columnNames[] = {"Viva","Las","Vegas"};
  private int _columnWidths[] = {380,100,500};
  
  public String[] getColumnNames() {
    return _columnNames;
  }
  
  public int[] getColumnWidths() {
    return _columnWidths;
  }
  
  /**
   * Only a refresh action is created, and the toolbar relies on it existing.
   */
  public void createActions() {
    createRefreshAction();
  }
  
  public void createToolbar() {
    IToolBarManager mgr = getViewSite().getActionBars().getToolBarManager();
    mgr.add(getRefreshAction());
  }

  /**
   * Left empty so this view has no context menu.
   */
  public void createContextMenu() {
  }

  public IBaseLabelProvider getLabelProvider() {
    return new OdmServersViewLabelProvider();
  }

  public ServerViewModel createModel() {
    // Only the default server is displayed. If the single server is not marked default, the model
    // is empty.
    return new OdmServerViewModel(true);
  }

  public ServersViewerSorter createViewerSorter() {
    return new OdmServersViewerSorter(); 
  }

}
