/*
 * Checks, inside a running workbench, that the server UI bundle is set up as declared: its plug-in
 * instance exists under its own symbolic name, two views and a preference page are registered by
 * id, and every message and icon resolves to real content. Messages and icons are found by
 * reflection over the public fields of ServerUIMessages and ServerUIImages, so a newly added field
 * is checked without editing the test.
 */
package ilog.odms.ide.server.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/** The bundle as the workbench loads it: activator, preference page, views, messages and icons. */
public class BundleTest {
  @Test
  public void pluginIsActiveWithItsViewsAndPreferencePage() {
    assertNotNull(ServerUIPlugin.getDefault());
    assertEquals(ServerUIPlugin.PLUGIN_ID, ServerUIPlugin.getDefault().getBundle().getSymbolicName());
    assertNotNull(PlatformUI.getWorkbench().getViewRegistry().find("ilog.odms.ide.server.ui.ServersView"));
    assertNotNull(PlatformUI.getWorkbench().getViewRegistry().find("ilog.odms.ide.server.ui.odm.views.OdmServersView"));
    assertNotNull(PlatformUI.getWorkbench().getPreferenceManager()
        .find("ilog.odms.ide.server.ui.preferences.ServersPreferencePage"));
  }

  @Test
  public void everyMessageAndIconIsThere() throws Exception {
    for (Field field : ServerUIMessages.class.getFields()) {
      String text = (String) field.get(null);
      // Eclipse NLS fills a field whose key has no text with a string starting with this prefix,
      // so a key missing from the messages file fails here, reported with the field's name and
      // text.
      assertTrue(field.getName() + ": " + text, !text.startsWith("NLS missing message"));
    }
    ImageData missing = ImageDescriptor.getMissingImageDescriptor().getImageData(100);
    for (Field field : ServerUIImages.class.getFields())
      if (Modifier.isStatic(field.getModifiers()) && field.getType() == ImageDescriptor.class) {
        ImageData data = ((ImageDescriptor) field.get(null)).getImageData(100);
        assertNotNull(field.getName(), data);
        assertNotSame(field.getName(), missing, data);
        // Icons must be 16 pixels wide at 100 percent zoom; the height is not checked.
        assertEquals(field.getName(), 16, data.width);
      }
  }
}
