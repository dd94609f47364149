package ilog.odms.ide.server.ui.preferences;

public class ServersPreferenceConstants {

  /**
   * Preference key under which the server descriptions are stored.
   */
  public static final String P_SERVERS = "oplServers";

}
