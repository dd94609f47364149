/*
 * Opens a preferences dialog that holds only the servers preference page. The page is initialised
 * with the active window's workbench and made the single root node of a new preference manager.
 * The dialog is parented to the window's shell, and execute returns null once open returns.
 */
package ilog.odms.ide.server.ui.actions;

import ilog.odms.ide.server.ui.preferences.ServersPreferencePage;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Action launching the ServersPreferencePage
 */
public class IloAddNewServerHandler extends AbstractHandler 
{
  public Object execute(ExecutionEvent event) throws ExecutionException {
    IWorkbenchPreferencePage page = new ServersPreferencePage();
    page.init(HandlerUtil.getActiveWorkbenchWindow(event).getWorkbench());
    PreferenceManager mgr = new PreferenceManager();
    IPreferenceNode node = new PreferenceNode("1", page);  //$NON-NLS-1$
    mgr.addToRoot(node);
    PreferenceDialog dialog = new PreferenceDialog(HandlerUtil.getActiveWorkbenchWindow(event).getShell(), mgr);
    // create builds the dialog's controls before setMessage writes the page title into its message
    // area.
    dialog.create();
    dialog.setMessage(page.getTitle());
    dialog.open();
    return null;
  }  
}
