/* Stand-in for the host IDE (see README): only what the server plug-in calls. */
package ilog.odms.ide.internal.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/** One image per descriptor, disposed with the display. */
public class ImageDescriptorRegistry {
  private final Map<ImageDescriptor, Image> _images = new HashMap<ImageDescriptor, Image>();

  public ImageDescriptorRegistry() {
    Display.getDefault().disposeExec(() -> _images.values().forEach(Image::dispose));
  }

  public synchronized Image get(ImageDescriptor descriptor) {
    return _images.computeIfAbsent(descriptor, d -> d.createImage());
  }
}
