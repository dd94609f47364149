package ilog.odms.ide.server.ui.core;

import ilog.odms.ide.server.ui.ServerUIPlugin;
import ilog.odms.ide.server.ui.views.ServersView;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A ServersView model is responsible for keeping an inner model that
 * can be refreshed, recomputed, etc.
 */
public class ServerViewModel {

  private ServerDescription[] _servers;
  private boolean _onlyDefault;
  
  /**
   * Constructor
   */
  public ServerViewModel(boolean onlyDefault) {
    // When there are no preference servers, the model stays empty even if onlyDefault is set.
    _onlyDefault = onlyDefault;
    ServerDescription pref_servers[] = getPreferenceServers();
    int len = pref_servers.length;
    if (len==0) {
      _servers = new ServerDescription[0];
      return;
    }
    if (onlyDefault) {
      // If no server is marked default, this slot stays null.
      _servers = new ServerDescription[1];
      // Only get the default server
      for (int idx = 0; idx < len; idx++) {
	ServerDescription desc = pref_servers[idx];
	if (desc.isDefault())
	  _servers[0] = desc;
      }
    }
    else {
      // The default server always sits in slot 0 and the others follow in preference order. This
      // assumes exactly one default: with none, slot 0 stays null and the last server overflows
      // the array; with two, the earlier default is overwritten.
      _servers = new ServerDescription[pref_servers.length];
      // Have a default server first in the list
      int toOffset = 1;
      for (int idx = 0; idx < len; idx++) {
	ServerDescription desc = pref_servers[idx];
	if (desc.isDefault())
	  _servers[0] = desc;
	else {
	  _servers[toOffset] = desc;
	  toOffset++;
	}
      }
    }
  }

  /**
   * @return The list of servers from the preferences
   */
  public ServerDescription[] getPreferenceServers() {
    return ServerUIPlugin.getDefault().getServers();
  }

  /**
   * @return true if the view must only displays the default server
   */
  public boolean isOnlyDefaultDisplayed() {
    return _onlyDefault;
  }

  /**
   * Computes the information of all servers in the model. If
   * the user cancels build operation, the build will not be completed.
   */
  public void build(ServersView view, IProgressMonitor monitor) {
    for (ServerDescription desc : _servers) {
      // Cancellation is checked between servers, so a server already being computed finishes
      // first.
      if (monitor.isCanceled())
	return;
      desc.computeInfo();
    }
  }

  /**
   * @return The list of servers in the model
   */
  public ServerDescription[] getServers() {
    return _servers;
  }

}
