package ilog.odms.ide.server.ui.actions;

import ilog.odms.ide.server.ui.ServerUIPlugin;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.RadioState;

/**
 * Handler of the setDefaultServer command: the radio item's parameter names the server that
 * becomes the default one.
 */
public class IloSetDefaultServerHandler extends AbstractHandler
{
  public Object execute(ExecutionEvent event) throws ExecutionException {
    String serverName = event.getParameter(RadioState.PARAMETER_ID);
    ServerUIPlugin.getDefault().setDefaultServer(serverName);
    // IloServerRadioState reads its value from the default server, so the radio items only have
    // to be refreshed.
    PlatformUI.getWorkbench().getService(ICommandService.class).refreshElements(event.getCommand().getId(), null);
    return null;
  }
}
