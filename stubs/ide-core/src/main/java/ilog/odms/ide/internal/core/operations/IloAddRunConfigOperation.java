/* Stand-in for the host IDE (see README): only what the server plug-in calls. */
package ilog.odms.ide.internal.core.operations;

import ilog.odms.ide.core.IloOplProject;
import ilog.odms.ide.core.IloProject;
import ilog.odms.ide.core.IloProjectModelException;

import org.eclipse.core.runtime.IProgressMonitor;

/** Adds a run configuration, with no reference, to a project. */
public class IloAddRunConfigOperation {
  private final String _name;
  private final IloProject _project;

  public IloAddRunConfigOperation(String name, IloProject project) {
    _name = name;
    _project = project;
  }

  public void runOperation(IProgressMonitor monitor) throws IloProjectModelException {
    ((IloOplProject) _project).addRunConfig(_name);
  }
}
