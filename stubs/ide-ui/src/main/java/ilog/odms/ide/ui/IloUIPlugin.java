/* Stand-in for the host IDE (see README): only what the server plug-in calls. */
package ilog.odms.ide.ui;

import ilog.odms.ide.ui.util.IloAbstractUIPlugin;
import ilog.odms.ide.ui.util.IloStatusHandler;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;

public class IloUIPlugin extends IloAbstractUIPlugin {
  private static IloUIPlugin _plugin;
  private static final Map<RGB, Color> COLORS = new HashMap<RGB, Color>();
  private IloStatusHandler _errorDialogStatusHandler;

  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    _plugin = this;
  }

  public static IloUIPlugin getPlugin() {
    return _plugin;
  }

  public static IWorkbenchWindow getActiveWorkbenchWindow() {
    return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
  }

  public static Shell getActiveWorkbenchShell() {
    IWorkbenchWindow window = getActiveWorkbenchWindow();
    return window != null ? window.getShell() : Display.getDefault().getActiveShell();
  }

  /** A color of the display, made once for each RGB. */
  public static synchronized Color getTextColor(RGB rgb) {
    return COLORS.computeIfAbsent(rgb, key -> new Color(Display.getDefault(), key));
  }

  /** Logs and shows an error dialog; it may be called from any thread. */
  public IloStatusHandler getErrorDialogStatusHandler() {
    if (_errorDialogStatusHandler == null)
      _errorDialogStatusHandler = new IloStatusHandler(getLog(), getBundle().getSymbolicName(), true);
    return _errorDialogStatusHandler;
  }
}
