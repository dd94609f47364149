/*
 * Adds run-on-server entries to a context menu, shaping them from the selection and from the
 * number of servers the server UI plugin knows. For a run configuration selection, or one whose
 * elements all pass the type test with code 9, a single action is added when there are zero or one
 * servers, and a per-server submenu when there are more. Any other selection gets a shared submenu
 * listing the enclosing project's run configurations. The actions are built once per group
 * instance, and fillContextMenu refreshes their state from the current selection before appending
 * anything to the group.runConfig group.
 */
package ilog.odms.ide.server.ui.actions;

import ilog.odms.ide.core.IloProject;
import ilog.odms.ide.core.IloProjectModelException;
import ilog.odms.ide.core.IloRunConfig;
import ilog.odms.ide.core.IloRunConfigContainer;
import ilog.odms.ide.server.ui.ServerUIMessages;
import ilog.odms.ide.server.ui.ServerUIPlugin;
import ilog.odms.ide.server.ui.core.ServerDescription;
import ilog.odms.ide.ui.IloUIPlugin;
import ilog.odms.ide.ui.actions.IloActionUtil;
import ilog.odms.ide.ui.actions.IloSelectionDispatchAction;
import ilog.odms.ide.ui.util.IloSelectionUtil;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.actions.SelectionProviderAction;
import org.eclipse.ui.part.Page;

/**
 * Action group contributing 3 actions to the PE context menu:
 * <ul>
 * <li>run selected solution(s) on server
 * <li>run selected run configuration(s) on server
 * <li>run default run configuration of a solution on server
 * </ul>
 * This group also defines the following sub menus: <ul>
 * <li> if more than one server is declared, the three actions are aggregated.
 * <li> the run default on server
 * </ul>
 */
public class IloRunOnServerActionGroup extends ActionGroup {

  public final static String GROUP_RUN_ON_SERVER = "group.runOnServerConfig"; //$NON-NLS-1$

  public final static String GROUP_RUN_ON_SERVER_SUB_MENU_ID = "ilog.odms.ide.server.ui.actions.run_on_server_dynamic_sub_menu"; //$NON-NLS-1$

  public final static String GROUP_RUN_ALL_ON_SERVER_SUB_MENU_ID = "ilog.odms.ide.server.ui.actions.run_all_on_server_dynamic_sub_menu"; //$NON-NLS-1$

  public final static String GROUP_RUN_ON_SUB_MENU_ID = "ilog.odms.ide.server.ui.actions.run_on_dynamic_sub_menu"; //$NON-NLS-1$
  
  private final IWorkbenchSite _site;
  private final IloSelectionDispatchAction _runThisOnServer;
  private final IloSelectionDispatchAction _runAllOnServer;
  private final IloSelectionDispatchAction _runDefaultRunConfigOnServerAction;
  private final SelectionProviderAction _restoreAction;
  /**
   * Both submenu managers live as long as the group and are reused:
   * updateDynamicRunRunConfigSubMenu empties and refills them for each context menu, and the
   * run-all menu is nested inside the run menu.
   */
  private final IMenuManager _runRunAllOnServerDynamicSubMenu;
  private final IMenuManager _runRunOnServerDynamicSubMenu;


  /**
   * Both public constructors only supply the site, from a view part here and from a page below;
   * all state is set in the private constructor.
   */
  public IloRunOnServerActionGroup(IViewPart part) {
    this(part.getSite());
  }

  public IloRunOnServerActionGroup(Page page) {
    this(page.getSite());
  }

  private IloRunOnServerActionGroup(IWorkbenchSite site) {
    _site = site;
    _runThisOnServer = new IloRunThisOnServerAction(_site);
    _runAllOnServer = new IloRunThisOnServerAction(_site);
    // Default mode is on and the server is null, so this action targets the project's default run
    // configuration and resolves the default server whenever it needs one.
    _runDefaultRunConfigOnServerAction = new IloRunRunConfigOnServerAction(_site, true, null, false);
    _restoreAction = new IloRestoreFromServerAction(_site.getSelectionProvider()); 
    _runRunOnServerDynamicSubMenu = new MenuManager(ServerUIMessages.menuDynamicRunOnServer,
        GROUP_RUN_ON_SERVER_SUB_MENU_ID);
    _runRunAllOnServerDynamicSubMenu = new MenuManager(
        ServerUIMessages.menuDynamicRunAllOnServer,
        GROUP_RUN_ALL_ON_SERVER_SUB_MENU_ID);    
  }

  public void fillContextMenu(IMenuManager menu) {
    final IStructuredSelection selection = (IStructuredSelection) getContext()
        .getSelection();
    // Selection updates happen before any branch, so the shared actions reflect the current
    // selection wherever they end up.
    _restoreAction.selectionChanged(selection);
    _runDefaultRunConfigOnServerAction.selectionChanged(selection);
    _runAllOnServer.selectionChanged(selection);
    if (IloSelectionUtil.isARunConfigurationOrChildren(selection)
        || IloSelectionUtil.allElementsAreOfType(selection,
            new int[] { 9 })) {
      ServerDescription servers[] = ServerUIPlugin.getDefault().getServers();
      // With zero or one registered server the single action is appended directly; with two or
      // more, a new submenu with one entry per server is built.
      if (servers.length <= 1) {
        _runThisOnServer.selectionChanged(selection);
        menu.appendToGroup("group.runConfig", //$NON-NLS-1$
            _runThisOnServer);
      } else {
        IMenuManager runOnMenu = updateDynamicRunOnSubMenu(selection);
        menu.appendToGroup("group.runConfig", runOnMenu); //$NON-NLS-1$
      }
    } else {
        // Any other selection gets the shared submenu, rebuilt from the enclosing project's run
        // configurations.
        updateDynamicRunRunConfigSubMenu(selection);
        menu.appendToGroup("group.runConfig", //$NON-NLS-1$
            _runRunOnServerDynamicSubMenu);     
      
    }
  }

  /*
   * Updates the "Run ... On server" MenuManager adding one element per
   * declared server
   */
  private IMenuManager updateDynamicRunOnSubMenu(IStructuredSelection selection) {
    // Returns null when the selection fails both tests, though fillContextMenu calls it only after
    // the same tests pass; a new MenuManager is built on every call.
    IMenuManager menu = null;
    boolean oneRC = false;
    if ((oneRC = IloSelectionUtil.isARunConfigurationOrChildren(selection))
        || IloSelectionUtil.allElementsAreOfType(selection,
            new int[] { 9 })) {
      String what = oneRC ? ServerUIMessages.menuRun_This_OnServer : ServerUIMessages.menuRun_Those_OnServer;
      String menuText = NLS.bind(ServerUIMessages.menuDynamicRunThisOn, what);
      menu = new MenuManager(menuText, GROUP_RUN_ON_SUB_MENU_ID);
      ServerDescription[] servers = ServerUIPlugin.getDefault().getServers();
      IloRunRunConfigOnServerAction action = null;
      for (int i = 0; i < servers.length; i++) {
        action = new IloRunThisOnServerAction(_site, servers[i], true);
        action.selectionChanged(selection);
        menu.add(action);
      }
      return menu;
    }
    return menu;
  }

  /*
   * Updates the "Run ... On server" MenuManager adding run config action per
   * run configuration declared
   */
  private void updateDynamicRunRunConfigSubMenu(IStructuredSelection selection) {
    // The shared sub menus are rebuilt from scratch on each call.
    _runRunOnServerDynamicSubMenu.removeAll();
    _runRunAllOnServerDynamicSubMenu.removeAll();
    try {
      // A project that is not a run configuration container, or that has no run configurations,
      // falls through to the finally block, which puts a no-op item into the otherwise empty
      // submenu.
      final IloProject project = IloSelectionUtil
          .getEnclosingProject(selection);
      if (project instanceof IloRunConfigContainer) {
        final IloRunConfig[] rcs = ((IloRunConfigContainer) project)
            .getRunConfigs();
        if (rcs.length > 0) {
          // The per-server run-all submenu is nested only when the project has at least two run
          // configurations and at least one server exists.
          if (rcs.length > 1) {
            ServerDescription[] servers = ServerUIPlugin.getDefault().getServers();
            if (servers.length > 0) {
              for (int i = 0; i < servers.length; i++) {
                final IloRunRunConfigOnServerAction action = new IloRunThisOnServerAction(
                    _site, servers[i], true);
                action.selectionChanged(selection);
                _runRunAllOnServerDynamicSubMenu.add(action);
              }
              _runRunOnServerDynamicSubMenu.add(_runRunAllOnServerDynamicSubMenu);
            }
          }
          // the default run config menu item.
          _runRunOnServerDynamicSubMenu.add(_runDefaultRunConfigOnServerAction);
          // separate the default run config menu from the remaining ones.
          _runRunOnServerDynamicSubMenu.add(new Separator());
          // Each run configuration gets a by-name action with no fixed server, labelled with its
          // decorated name; for example, three configurations give three entries between the two
          // separators.
          for (int i = 0; i < rcs.length; i++) {
            final IloRunConfig rc = rcs[i];
            IloRunRunConfigOnServerAction runAction = new IloRunRunConfigByNameOnServerAction(
                _site, rc.getElementName(), IloActionUtil.decorate(rc), null, false);
            _runRunOnServerDynamicSubMenu.add(runAction);
          }
          _runRunOnServerDynamicSubMenu.add(new Separator());
          _runRunOnServerDynamicSubMenu.add(_restoreAction);
          return;
        }
      }
    } catch (IloProjectModelException projectModelException) {
      // A model failure discards any partly built entries, so the finally block then replaces them
      // with the no-op item.
      _runRunOnServerDynamicSubMenu.removeAll();
      IloUIPlugin.getPlugin().getLogStatusHandler().handle(
          projectModelException);
    } finally {
      if (_runRunOnServerDynamicSubMenu.isEmpty())
        _runRunOnServerDynamicSubMenu.add(IloActionUtil.NOOP_ACTION);
    }
  }
   
}
