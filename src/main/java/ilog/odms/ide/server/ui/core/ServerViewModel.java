package ilog.odms.ide.server.ui.core;

import ilog.odms.ide.server.ui.ServerUIPlugin;
import ilog.odms.ide.server.ui.views.ServersView;

import java.util.ArrayList;
import java.util.List;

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
    // The default server comes first, the last one marked as getDefaultServer picks it, and the
    // others follow in preference order; each server is held once. With no server marked default
    // the default-only mode holds none.
    ServerDescription def = null;
    for (int idx = 0; idx < len; idx++) {
      if (pref_servers[idx].isDefault())
	def = pref_servers[idx];
    }
    List<ServerDescription> servers = new ArrayList<ServerDescription>();
    if (def != null)
      servers.add(def);
    if (!onlyDefault) {
      for (int idx = 0; idx < len; idx++) {
	if (pref_servers[idx] != def)
	  servers.add(pref_servers[idx]);
      }
    }
    _servers = servers.toArray(new ServerDescription[servers.size()]);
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
