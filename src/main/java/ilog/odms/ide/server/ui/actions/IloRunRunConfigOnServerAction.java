/*
 * Runs on a server either the selected run configuration or the enclosing project's default one.
 * The project details and server connection values are handed to a RunOnServerRunnable inside a
 * progress dialog that cannot be cancelled. selectionChanged computes enablement and the label,
 * getTarget resolves the configuration list that run consumes, and subclasses change the target by
 * overriding getTarget. When no server is fixed or set as default, run opens the servers
 * preference page and then reads the default once more.
 */
package ilog.odms.ide.server.ui.actions;

import ilog.odms.ide.core.IloProject;
import ilog.odms.ide.core.IloProjectElement;
import ilog.odms.ide.core.IloProjectModelException;
import ilog.odms.ide.core.IloRunConfig;
import ilog.odms.ide.core.IloRunConfigContainer;
import ilog.odms.ide.server.ui.ServerUIImages;
import ilog.odms.ide.server.ui.ServerUIMessages;
import ilog.odms.ide.server.ui.ServerUIPlugin;
import ilog.odms.ide.server.ui.core.ServerDescription;
import ilog.odms.ide.server.ui.preferences.ServersPreferencePage;
import ilog.odms.ide.ui.IloMessages;
import ilog.odms.ide.ui.IloUIPlugin;
import ilog.odms.ide.ui.actions.IloSelectionDispatchAction;
import ilog.odms.ide.ui.util.IloSelectionUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Run a run configuration on a server, either the selected one or the
 * default run configuration of the solution.
 */
public class IloRunRunConfigOnServerAction extends IloSelectionDispatchAction {
  /**
   * Only the four-argument constructor sets these three fields; the one-argument constructor
   * leaves them false and null, which means non-default mode and the plugin's default server.
   */
  private boolean _defaultRunConfigMode;
  private ServerDescription _theServer;
  private boolean _shortMsg;

  /**
   * Constructor
   */
  protected IloRunRunConfigOnServerAction(IWorkbenchSite site) {
    super(site);
    setImageDescriptor(getImageDescriptor());
  }

  /**
   * Constructor
   */
  protected IloRunRunConfigOnServerAction(final IWorkbenchSite site,
      final boolean defaultRunConfigurationMode,
      final ServerDescription server, final boolean shortMsg) 
  {
    super(site);
    setImageDescriptor(getImageDescriptor());
    _defaultRunConfigMode = defaultRunConfigurationMode;
    _theServer = server;
    _shortMsg = shortMsg;

  }

  /**
   * A display name such as login@server holds a '@', which menus take for the start of an
   * accelerator and cut; a closing tab, an empty accelerator, keeps the whole label.
   */
  @Override
  public void setText(String text) {
    // For example, "admin@host" becomes "admin@host" followed by a tab, while a label without '@'
    // is left unchanged.
    super.setText(text != null && text.indexOf('@') >= 0 ? text + '\t' : text);
  }

  protected boolean shortMessage() {
    return _shortMsg;
  }

  protected ServerDescription getServer() {
    // A fixed server takes precedence; otherwise the plugin's current default is read on each call
    // and may be null.
    return _theServer == null ? ServerUIPlugin.getDefault().getDefaultServer()
        : _theServer;
  }

  @Override
  public ImageDescriptor getImageDescriptor() {
    return isDefaultRunConfigurationMode() ? ServerUIImages.RUN_DEFAULT_ON_SERVER
        : ServerUIImages.RUN_ON_SERVER;
  }

  private String getActionText() {
    // The label falls back to the default run configuration text in default mode or when the
    // target list is empty, and to an empty name when the lookup fails.
    String rcName = IloMessages.menuRunDefaultRunConfig;
    try {
      if (!isDefaultRunConfigurationMode()) {
        List<IloRunConfig> rcs = getTarget((IStructuredSelection) getSelection());
        if (rcs.size() > 0)
          rcName = rcs.get(0).getElementName();
      }
    } catch (IloProjectModelException e) {
      IloUIPlugin.getPlugin().getLogStatusHandler().handle(e);
      IloUIPlugin
          .getPlugin()
          .getErrorDialogStatusHandler()
          .handleError(
              IloMessages.IloRunRunConfigAction_runConfiguration);
      rcName = ""; //$NON-NLS-1$
    }
    ServerDescription server = ServerUIPlugin.getDefault().getDefaultServer();
    if(server != null)
      return NLS.bind(ServerUIMessages.menuRunOnServerRCS, rcName, server.getDisplayName());
    else
      return NLS.bind(ServerUIMessages.menuRunOnServerRCS_NoServer, rcName);
  }

  public void run(IStructuredSelection selection) {
    try {
      List<IloRunConfig> target = this.getTarget(selection);
      assert(target.size() > 0);
      // Only the first configuration supplies the project; the whole list is passed to the
      // runnable.
      IloRunConfig runConfig = target.get(0);
      ServerDescription server = this.getServer();
      // With no server, the preferences page is opened and the default is read again; if it is
      // still null, run returns without running anything.
      if(server == null) {
        ServersPreferencePage.openServersPreferencePage(this.getShell());
        server = ServerUIPlugin.getDefault().getDefaultServer();
      }
      if(server == null)
        return;
      String location = server.getLocation();
      String user = server.getLogin();
      String password = server.getPassword();
      // The overridden hook creates no cancel button at all and only turns cancellation off, so
      // the dialog shows no Cancel control.
      ProgressMonitorDialog progress = new ProgressMonitorDialog(IloUIPlugin.getActiveWorkbenchShell())
      {
        @Override
        protected void createCancelButton(Composite parent)
        {
         setOperationCancelButtonEnabled(false);
        }
      };  
      IloProject project = runConfig.getProjectElement();
      String projectPath = project.getResource().getLocation().toOSString();
      RunOnServerRunnable runnable = new RunOnServerRunnable(location, user, password, 
        project.getElementName(), projectPath, target);
      try {
        // The runnable runs in a separate thread (fork set to true) and cannot be cancelled.
        // Failures are shown in an error dialog.
        progress.run(true, false, runnable);
      } catch (InvocationTargetException e) {
        // The cause is unwrapped so the dialog shows the runnable's own exception instead of the
        // wrapper.
        IloUIPlugin.getPlugin().getErrorDialogStatusHandler().handleError(e.getCause());
      } catch (InterruptedException e) {
        IloUIPlugin.getPlugin().getErrorDialogStatusHandler().handleError(e);
      }
    } catch (IloProjectModelException modelException) {
      // A model error is both logged with its details and reported to the user with a general run
      // configuration message.
      IloUIPlugin.getPlugin().getLogStatusHandler().handle(modelException);
      IloUIPlugin
          .getPlugin()
          .getErrorDialogStatusHandler()
          .handleError(
              IloMessages.IloRunRunConfigAction_runConfiguration);
    }
  }

  void runAsLaunchConfiguration(final IloRunConfig rc, final ServerDescription server) {
  }

  protected boolean isDefaultRunConfigurationMode() {
    return _defaultRunConfigMode;
  }

  /**
   * Returns a one-element list: in default mode, the enclosing project's default run
   * configuration, which is null when there is none or the project is not a container; otherwise,
   * the first selected element cast to a run configuration, which throws ClassCastException if it
   * is not one.
   */
  protected List<IloRunConfig> getTarget(IStructuredSelection selection) throws IloProjectModelException {
    List<IloRunConfig> target = new ArrayList<IloRunConfig>();
    assert(!selection.isEmpty());
    if (this.isDefaultRunConfigurationMode()) {
      IloProjectElement element = (IloProjectElement) selection
          .getFirstElement();
      target.add(getDefaultRunConfiguration(element
          .getProjectElement()));
    } else
      target.add((IloRunConfig) selection.getFirstElement());

    return target;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * ilog.odms.ide.ui.actions.IloSelectionDispatchAction#selectionChanged(org
   * .eclipse.jface.viewers.IStructuredSelection)
   */
  public void selectionChanged(IStructuredSelection selection) {
    // In default mode the action is enabled only when the enclosing project yields a default run
    // configuration; otherwise containsOneElement must hold for the selection with type code 9.
    boolean enabled = false;
    if (this.isDefaultRunConfigurationMode()) {
      IloProject project = IloSelectionUtil.getEnclosingProject(selection);
      enabled = (getDefaultRunConfiguration(project) != null);
    } else
      enabled = IloSelectionUtil.containsOneElement(selection, 9);
    this.setEnabled(enabled);
    this.setText(getActionText());
  }

  /**
   * Logs and swallows model errors and returns null, which disables the action in default mode.
   */
  private IloRunConfig getDefaultRunConfiguration(IloProject project) {
    IloRunConfig rc = null;
    if (project instanceof IloRunConfigContainer) {
      try {
        rc = ((IloRunConfigContainer) project)
            .getDefaultRunConfig();
      } catch (IloProjectModelException e) {
        IloUIPlugin.getPlugin().getLogStatusHandler().handle(e);
      }
    }
    return rc;
  }
}
