/* Stand-in for the host IDE (see README): only what the server plug-in calls. */
package ilog.odms.ide.core;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class IloOplCorePlugin extends Plugin {
  private static IloOplCorePlugin _plugin;

  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    _plugin = this;
  }

  public static IloOplCorePlugin getPlugin() {
    return _plugin;
  }
}
