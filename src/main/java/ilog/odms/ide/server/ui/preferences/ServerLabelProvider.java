/*
 * Supplies the text, icon and font for a table of server descriptions. Column 0 shows the name
 * with the server icon, column 1 the location and column 2 the login. Rows flagged as the default
 * server use the bold form of the JFace default font.
 */
package ilog.odms.ide.server.ui.preferences;

import ilog.odms.ide.server.ui.ServerUIImages;
import ilog.odms.ide.server.ui.ServerUIPlugin;
import ilog.odms.ide.server.ui.core.ServerDescription;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class ServerLabelProvider extends LabelProvider implements
    ITableLabelProvider, ITableFontProvider {

  public Image getColumnImage(final Object element, final int columnIndex) {
    // Every row gets the icon in the first column, even when the element is not a
    // ServerDescription.
    if (columnIndex == 0) {
      return ServerUIPlugin.getImage(ServerUIImages.SERVER);
    }
    return null;
  }

  public String getColumnText(final Object element, final int columnIndex) {
    if (element instanceof ServerDescription) {
      final ServerDescription desc = (ServerDescription) element;
      switch (columnIndex) {
        case 0:
          return desc.getName();
        case 1:
          return desc.getLocation();
        case 2:
          return desc.getLogin();
        default:
          break;
      }
    }
    // Returns null for non-ServerDescription elements and for any column past 2.
    return null;
  }

  public Font getFont(final Object element, final int columnIndex) {
    if (element instanceof ServerDescription) {
      final ServerDescription desc = (ServerDescription) element;
      // Non-default rows return null and keep the table's normal font.
      if (desc.isDefault()) {
        return JFaceResources.getFontRegistry().getBold(
            "org.eclipse.jface.defaultfont");
      }
    }
    return null;
  }
}
