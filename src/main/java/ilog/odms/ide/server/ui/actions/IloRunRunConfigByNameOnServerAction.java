/*
 * Runs one run configuration on a server, looked up by name in the project of the first selected
 * element. The name fixes the target at construction, and the decorated name is used only for the
 * menu label, which is computed once in the constructor. The action is enabled whenever the
 * selected elements come from the same project.
 */
package ilog.odms.ide.server.ui.actions;

import ilog.odms.ide.core.IloProject;
import ilog.odms.ide.core.IloProjectElement;
import ilog.odms.ide.core.IloProjectModelException;
import ilog.odms.ide.core.IloRunConfig;
import ilog.odms.ide.core.IloRunConfigContainer;
import ilog.odms.ide.server.ui.ServerUIMessages;
import ilog.odms.ide.server.ui.ServerUIPlugin;
import ilog.odms.ide.server.ui.core.ServerDescription;
import ilog.odms.ide.ui.IloUIPlugin;
import ilog.odms.ide.ui.util.IloSelectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Run a server run configuration by name.
 */
public class IloRunRunConfigByNameOnServerAction extends
    IloRunRunConfigOnServerAction 
{
  private String _rcName;
  private String _decorateRcName;

  /**
   * Constructor
   */
  protected IloRunRunConfigByNameOnServerAction(
      final IWorkbenchSite site,  String rcName, String decorateRcName, final ServerDescription server,
      final boolean shortMsg) {
    super(site, false, server, shortMsg);
    _rcName = rcName;
    _decorateRcName = decorateRcName;
    // The label is set only here; selectionChanged below updates only enablement, so the text does
    // not follow later selection changes.
    this.setText(getActionText());
  }

  @Override
  protected List<IloRunConfig> getTarget(IStructuredSelection selection) throws IloProjectModelException {
    assert !selection.isEmpty();
    List<IloRunConfig> target = new ArrayList<IloRunConfig>();
    IloProjectElement element = (IloProjectElement) selection.getFirstElement();
    // When the project is not a run configuration container, or the lookup throws, the list holds
    // a single null element.
    target.add(getRunConfiguration(element.getProjectElement(), _rcName));
    return target;
  }

  protected String getActionText() {
    // getServer falls back to the plugin's default server when none was given, so the no-server
    // label appears only when there is no default either.
    ServerDescription server = getServer();
    if(server != null)
      return NLS.bind(ServerUIMessages.menuRunOnServerRCS, 
      _decorateRcName, ServerUIPlugin.getDefault().getDefaultServer().getDisplayName());
    else
      return NLS.bind(ServerUIMessages.menuRunOnServerRCS_NoServer, _decorateRcName);
  }
 
  
  /* (non-Javadoc)
   * @see ilog.odms.ide.ui.actions.IloSelectionDispatchAction#selectionChanged(org.eclipse.jface.viewers.IStructuredSelection)
   */
  @Override
  public void selectionChanged(IStructuredSelection selection) {
    this.setEnabled(IloSelectionUtil.containsElementsFromTheSameProject(selection));
  }
  
  
  /**
   * Model errors during the lookup are logged rather than thrown, and null is returned in their
   * place.
   */
  private IloRunConfig getRunConfiguration(IloProject project, String rcName) {
    IloRunConfig rc = null;
    if (project instanceof IloRunConfigContainer) {
      try {
        rc = ((IloRunConfigContainer) project).getRunConfig(rcName);
      } catch (IloProjectModelException e) {
        IloUIPlugin.getPlugin().getLogStatusHandler().handle(e);
      }
    }
    return rc;
  }

  

}
