package ilog.odms.ide.server.ui.actions;

import ilog.odms.ide.server.ui.ServerUIPlugin;
import ilog.odms.ide.server.ui.core.ServerDescription;

import org.eclipse.jface.commands.RadioState;

public class IloServerRadioState extends RadioState {
  
  @Override
  public Object getValue() {
    // The radio state reports the default server's name, which each radio item carries as its
    // parameter, so the matching entry shows as checked. Without a default server there is no
    // name, and no entry is checked: the stored value of this state is a Boolean, which the
    // workbench cannot compare with an item's server name.
    ServerDescription server = ServerUIPlugin.getDefault().getDefaultServer();
    if (server != null) {
      return server.getName();
    }
    return null;
  }
}
