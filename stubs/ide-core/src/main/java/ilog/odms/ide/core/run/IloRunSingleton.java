/* Stand-in for the host IDE (see README): only what the server plug-in calls. */
package ilog.odms.ide.core.run;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The local runs. The stand-in has no local solving engine, so no run is ever in progress. */
public class IloRunSingleton {
  private static final IloRunSingleton INSTANCE = new IloRunSingleton();
  private final List<IRunListener> _listeners = new CopyOnWriteArrayList<IRunListener>();

  public static IloRunSingleton getInstance() {
    return INSTANCE;
  }

  public void addRunListener(IRunListener listener) {
    _listeners.add(listener);
  }

  public void removeRunListener(IRunListener listener) {
    _listeners.remove(listener);
  }

  public boolean canRun() {
    return true;
  }
}
