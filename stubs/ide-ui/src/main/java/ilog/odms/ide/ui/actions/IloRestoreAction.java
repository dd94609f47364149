/* Stand-in for the host IDE (see README): only what the server plug-in calls. */
package ilog.odms.ide.ui.actions;

import ilog.odms.ide.core.IloSolutionHistoryManager;
import ilog.odms.ide.core.IloSolutionRevision;
import ilog.odms.ide.ui.IloUIPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.actions.SelectionProviderAction;

/** Restores a solution revision into the solution history. */
public class IloRestoreAction extends SelectionProviderAction {
  private static IPath _lastDestination;

  public IloRestoreAction(ISelectionProvider provider, String text, ImageDescriptor image) {
    super(provider, text);
    setImageDescriptor(image);
  }

  /** @return the revision to restore, or null for none */
  public IloSolutionRevision getSolutionRevision() {
    return null;
  }

  @Override
  public void run() {
    IloSolutionRevision revision = getSolutionRevision();
    if (revision != null)
      restore(revision);
  }

  public static void restore(IloSolutionRevision revision) {
    try {
      _lastDestination = revision.getRevisionLocationPath();
      IloSolutionHistoryManager.add(revision);
      IloUIPlugin.getPlugin().getLog().log(new Status(IStatus.INFO, IloUIPlugin.getPlugin().getBundle().getSymbolicName(),
          "restored " + revision.getDisplayName() + " from " + _lastDestination));
    } catch (CoreException e) {
      IloUIPlugin.getPlugin().getLogStatusHandler().handleError(e);
    }
  }

  /** Forgets the last restore destination. */
  public static void clear(boolean force) {
    _lastDestination = null;
  }
}
