/*
 * Builds the server menu entries each time the menu is created: one radio command per server
 * registered with the server UI plugin, a separator when at least one server exists, then a push
 * command that adds a new server. Every radio item invokes the same set-default-server command and
 * differs only in its radio state parameter, which carries the server's name.
 */
package ilog.odms.ide.server.ui.actions;

import ilog.odms.ide.server.ui.ServerUIImages;
import ilog.odms.ide.server.ui.ServerUIMessages;
import ilog.odms.ide.server.ui.ServerUIPlugin;
import ilog.odms.ide.server.ui.core.ServerDescription;

import java.util.HashMap;

import org.eclipse.jface.action.Separator;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.menus.ExtensionContributionFactory;
import org.eclipse.ui.menus.IContributionRoot;
import org.eclipse.ui.services.IServiceLocator;

/**
 * The extension factory allowing to define server commands in the menu: one radio item
 * per registered server and an item to add a new server.
 */
public class IloDefineServerCommands extends ExtensionContributionFactory
{
  /**
   * Menu definition is dynamic.
   */
  public void createContributionItems(IServiceLocator serviceLocator, IContributionRoot additions)
  {
    // The separator is added only when server items come before it, so with no servers the
    // add-server item stands alone in the menu.
    if(this.addServerContributionItems(serviceLocator, additions))
      additions.addContributionItem(new Separator(), null);
    CommandContributionItemParameter p = new CommandContributionItemParameter(
      serviceLocator, "", "ilog.odms.ide.server.ui.addNewServer", //$NON-NLS-1$//$NON-NLS-2$ 
      CommandContributionItem.STYLE_PUSH);
    p.label = ServerUIMessages.AddNewServer_name;
    p.icon = ServerUIImages.NEW_SERVER;
    CommandContributionItem item = new CommandContributionItem(p); 
    item.setVisible(true);
    additions.addContributionItem(item, null);
  }
  
  /*
   * @return true if at least one server is registered.
   */
  private boolean addServerContributionItems(IServiceLocator serviceLocator, IContributionRoot additions) {
    ServerDescription[] servers = ServerUIPlugin.getDefault().getServers();
    for (int i = 0; i < servers.length; i++) {
      CommandContributionItemParameter p = new CommandContributionItemParameter(
        serviceLocator, "", "ilog.odms.ide.server.ui.setDefaultServer", //$NON-NLS-1$//$NON-NLS-2$ 
        CommandContributionItem.STYLE_PUSH);
      p.label = NLS.bind(ServerUIMessages.SelectDefaultServer_info, servers[i].getDisplayName(), servers[i].getLocation());
      p.icon = ServerUIImages.SERVER;
      // Replaces the push style given to the constructor, which makes each server item a radio
      // choice.
      p.style = CommandContributionItem.STYLE_RADIO;
      p.parameters = new HashMap<String, String>();
      // The Eclipse radio state parameter holds the server name, so the item shown as checked is
      // the one whose name matches the command's current radio state.
      p.parameters.put("org.eclipse.ui.commands.radioStateParameter", servers[i].getName()); //$NON-NLS-1$
      CommandContributionItem item = new CommandContributionItem(p); 
      item.setVisible(true);
      additions.addContributionItem(item, null);      
    }
    if(servers.length > 0)
      return true;
    return false;
  }
}
