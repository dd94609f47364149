/* Stand-in for the host IDE (see README): only what the server plug-in calls. */
package ilog.odms.ide.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

public class IloUIPluginImages {
  /** A blank placeholder icon. */
  public static final ImageDescriptor DESC_ACTION_RESTORE_RUNCONFIG = ImageDescriptor
      .createFromImageDataProvider(zoom -> new ImageData(16, 16, 1, new PaletteData(new RGB[] { new RGB(255, 255, 255) })));
}
