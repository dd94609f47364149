/* Stand-in for the host IDE (see README): only what the server plug-in calls. */
package ilog.odms.ide.ui.actions;

import ilog.odms.ide.core.IloProjectModelException;
import ilog.odms.ide.core.IloRunConfig;
import ilog.odms.ide.core.IloRunConfigContainer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

public class IloActionUtil {
  public static final IAction NOOP_ACTION = new Action("(none)") {
    {
      setEnabled(false);
    }
  };

  /** The label of a run configuration; the project's default one is marked. */
  public static String decorate(IloRunConfig rc) {
    try {
      if (rc.equals(((IloRunConfigContainer) rc.getProjectElement()).getDefaultRunConfig()))
        return rc.getElementName() + " (default)";
    } catch (IloProjectModelException e) {
    }
    return rc.getElementName();
  }
}
