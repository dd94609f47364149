/* Stand-in for the host IDE (see README): only what the server plug-in calls. */
package ilog.odms.ide.core;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/** A node of the project model. Types: 2 project, 3 folder, 4 file, 9 run configuration, 10 file reference. */
public interface IloProjectElement {
  int getElementType();

  String getElementName();

  IloProjectElement getParent();

  IloProjectElement[] getChildren();

  IloProject getProjectElement();

  IResource getResource();

  IPath getProjectRelativePath();
}
