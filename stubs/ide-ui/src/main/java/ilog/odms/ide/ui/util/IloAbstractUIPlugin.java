/* Stand-in for the host IDE (see README): only what the server plug-in calls. */
package ilog.odms.ide.ui.util;

import org.eclipse.ui.plugin.AbstractUIPlugin;

public abstract class IloAbstractUIPlugin extends AbstractUIPlugin {
  private IloStatusHandler _logStatusHandler;

  /** Writes to this bundle's log. */
  public IloStatusHandler getLogStatusHandler() {
    if (_logStatusHandler == null)
      _logStatusHandler = new IloStatusHandler(getLog(), getBundle().getSymbolicName(), false);
    return _logStatusHandler;
  }
}
