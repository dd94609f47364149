/*
 * Decides whether the run-on-server action applies to the current selection and what its menu
 * label says. On each selection change, selectionChanged checks the selection's shape through
 * IloSelectionUtil. It then collects the covered run configurations with getTarget, enables the
 * action only when that list is non-empty, and rebuilds the label from the list size and
 * getServer. getTarget merges selected run configurations, their children and whole project
 * elements into one list without repeats.
 */
package ilog.odms.ide.server.ui.actions;

import ilog.odms.ide.core.IloProject;
import ilog.odms.ide.core.IloProjectElement;
import ilog.odms.ide.core.IloProjectModelException;
import ilog.odms.ide.core.IloRunConfig;
import ilog.odms.ide.core.IloRunConfigContainer;
import ilog.odms.ide.server.ui.ServerUIImages;
import ilog.odms.ide.server.ui.ServerUIMessages;
import ilog.odms.ide.server.ui.core.ServerDescription;
import ilog.odms.ide.ui.IloUIPlugin;
import ilog.odms.ide.ui.util.IloSelectionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Run This On Server action implementation. Runs the selected run configurations on a given server.
 */
public class IloRunThisOnServerAction extends IloRunRunConfigOnServerAction {

  /**
   * Both constructors set the same run-on-server image after the superclass constructor has run.
   */
  protected IloRunThisOnServerAction(IWorkbenchSite site) {
    super(site);
    setImageDescriptor(ServerUIImages.RUN_ON_SERVER);
  }

  public IloRunThisOnServerAction(IWorkbenchSite site, ServerDescription server, boolean shortMsg) {
    super(site, false, server, shortMsg);
    setImageDescriptor(ServerUIImages.RUN_ON_SERVER);
  }

  protected String getActionText(int rcNumber, ServerDescription server) {
    // A count of 0 or 1 picks the singular wording and 2 or more the plural. A selection for which
    // containsOneElement reports true for type 2 or 8 then replaces either with the run-all
    // wording.
    String what = rcNumber <= 1 ? ServerUIMessages.menuRun_This_OnServer: ServerUIMessages.menuRun_Those_OnServer;
    if (IloSelectionUtil.containsOneElement((IStructuredSelection) getSelection(), 2) ||
        IloSelectionUtil.containsOneElement((IStructuredSelection) getSelection(), 8)) {
      what = ServerUIMessages.menuRun_All_OnServer;
    }

    if (server != null) {
      // In short mode the label is only the server's display name, wrapped in the default-server
      // message when the server equals the default one, and the computed wording is not used.
      if (shortMessage()) {
        if (ServerDescription.isDefaultServer(server)) {
          return NLS.bind(ServerUIMessages.menuRunOnDefaultServer, server.getDisplayName());
        }
        return server.getDisplayName();
      }

      return NLS.bind(ServerUIMessages.menuRunOnServer, what, server.getDisplayName());
    }

    // Without a server the label still carries the wording, bound into the no-server message.
    return NLS.bind(ServerUIMessages.menuRunOnServer_NoServer, what);
  }

  @Override
  public void selectionChanged(IStructuredSelection selection) {
    // rcs starts as an empty list so the label update below has a size even when the selection
    // matches no shape or getTarget throws; in both cases the action stays disabled and the count
    // is 0.
    boolean enabled = false;
    List<IloRunConfig> rcs = new ArrayList<IloRunConfig>();

    if (IloSelectionUtil.containsOneElement(selection, 9)
     || IloSelectionUtil.containsOneElement(selection, 8)
     || IloSelectionUtil.containsOneElement(selection, 2)
     || IloSelectionUtil.containsFileRefsFromTheSameParent(selection)
     || IloSelectionUtil.allElementsAreOfType(selection, new int[] {
        9})) {
      try {
        rcs = getTarget(selection);

        if (rcs != null && !rcs.isEmpty()) {
          enabled = true;
        }

      } catch (IloProjectModelException e) {
        IloUIPlugin.getPlugin().getLogStatusHandler().handle(e);
      }
    }

    setEnabled(enabled);
    // The label is refreshed on every call, whether the action ends up enabled or not.
    setText(getActionText(rcs.size(), getServer()));
  }

  /**
   * Type 9 adds the element itself and type 10 adds its parent. Types 8 and 2 add every run
   * configuration of the element's project when that project is an IloRunConfigContainer, and
   * other types are skipped. The contains checks keep first-seen order without repeats, so
   * selecting a run configuration together with one of its type-10 children yields one entry.
   */
  @Override
  protected List<IloRunConfig> getTarget(IStructuredSelection selection) throws
      IloProjectModelException {

    List<IloRunConfig> target = new ArrayList<IloRunConfig>();
    // The selection must not be empty, but this is checked only when assertions are enabled.
    assert (!selection.isEmpty());

    IloProjectElement elt;

    for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
      // Every selected item must be an IloProjectElement, or the cast throws ClassCastException.
      elt = (IloProjectElement) iterator.next();

      switch (elt.getElementType()) {
        case 9 :
          if (!target.contains(elt)) {
            target.add((IloRunConfig) elt);
          }

          break;

        case 10 :
          IloRunConfig rc = (IloRunConfig) elt.getParent();

          if (!target.contains(rc)) {
            target.add(rc);
          }

          break;

        case 8 :
        case 2 :
          IloProject projectElement = elt.getProjectElement();

          if (projectElement instanceof IloRunConfigContainer) {
            IloRunConfigContainer rcc = (IloRunConfigContainer) projectElement;
            IloRunConfig[] rcArray = rcc.getRunConfigs();

            for (int i = 0; i < rcArray.length; i++) {
              rc = rcArray[i];

              if (!target.contains(rc)) {
                target.add(rc);
              }
            }
          }

          break;

        default :
          break;
      }
    }

    return target;
  }

}
