/* Stand-in for the host IDE (see README): only what the server plug-in calls. */
package ilog.odms.ide.core;

import ilog.odms.ide.internal.core.IloElement;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/** A file of the project; its parent is the project or a folder element. */
public class IloFile extends IloElement {
  IloFile(IloOplProject project, IFile file) {
    super(FILE, file.getName(), file.getParent() instanceof IProject ? project
        : new IloElement(FOLDER, file.getParent().getName(), project, file.getParent()), file);
  }
}
