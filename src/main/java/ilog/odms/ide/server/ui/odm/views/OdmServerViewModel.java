package ilog.odms.ide.server.ui.odm.views;

import ilog.odms.ide.server.ui.ServerUIPlugin;
import ilog.odms.ide.server.ui.core.ServerDescription;
import ilog.odms.ide.server.ui.core.ServerViewModel;

/**
 * A OdmServersView model is responsible for keeping an inner model that
 * can be refreshed, recomputed, etc.
 */
public class OdmServerViewModel extends ServerViewModel {

  /**
   * Constructor
   */
  public OdmServerViewModel(boolean onlyDefault) {
    super(onlyDefault);
  }

  /**
   * Only the first preference server is used, wrapped as an OdmServerDescription so that it
   * creates OdmServerJob instances. Its default flag is copied as is.
   */
  public ServerDescription[] getPreferenceServers() {
    ServerDescription prefServers[] = ServerUIPlugin.getDefault().getServers();
    if (prefServers.length>0) {
      // Only get the first server
      ServerDescription servers[] = new ServerDescription[1];
      servers[0] = new OdmServerDescription(prefServers[0].getName(),prefServers[0].getLocation(),prefServers[0].isDefault()); 
      return servers;
    }
    else
      return new ServerDescription[0];
  }
  
}
