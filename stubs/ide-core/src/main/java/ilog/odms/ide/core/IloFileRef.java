/* Stand-in for the host IDE (see README): only what the server plug-in calls. */
package ilog.odms.ide.core;

import ilog.odms.ide.internal.core.IloElement;

import org.eclipse.core.resources.IFile;

/** A reference, inside a run configuration, to a file of the project. */
public class IloFileRef extends IloElement {
  IloFileRef(IloRunConfig runConfig, IFile file) {
    super(FILE_REF, file.getName(), runConfig, file);
  }

  public IloFile getSource() {
    return new IloFile((IloOplProject) getProjectElement(), (IFile) getResource());
  }
}
