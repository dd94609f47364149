/* Stand-in for the host IDE (see README): only what the server plug-in calls. */
package ilog.odms.ide.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchSite;

/** An action on the selection of a workbench site. */
public abstract class IloSelectionDispatchAction extends Action {
  private final IWorkbenchSite _site;

  protected IloSelectionDispatchAction(IWorkbenchSite site) {
    _site = site;
  }

  public ISelection getSelection() {
    ISelection selection = _site.getSelectionProvider() != null ? _site.getSelectionProvider().getSelection() : null;
    return selection != null ? selection : StructuredSelection.EMPTY;
  }

  public Shell getShell() {
    return _site.getShell();
  }

  @Override
  public void run() {
    ISelection selection = getSelection();
    if (selection instanceof IStructuredSelection)
      run((IStructuredSelection) selection);
  }

  public void run(IStructuredSelection selection) {
  }

  public void selectionChanged(IStructuredSelection selection) {
  }
}
