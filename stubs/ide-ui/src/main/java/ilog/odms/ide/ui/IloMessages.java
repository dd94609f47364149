/* Stand-in for the host IDE (see README): only what the server plug-in calls. */
package ilog.odms.ide.ui;

import org.eclipse.osgi.util.NLS;

public class IloMessages extends NLS {
  public static String menuRestoreRunConfig;
  public static String menuRunDefaultRunConfig;
  public static String IloRunRunConfigAction_runConfiguration;

  static {
    NLS.initializeMessages("ilog.odms.ide.ui.messages", IloMessages.class);
  }
}
