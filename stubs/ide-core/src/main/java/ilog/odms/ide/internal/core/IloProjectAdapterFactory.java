/* Stand-in for the host IDE (see README): only what the server plug-in calls. */
package ilog.odms.ide.internal.core;

import ilog.odms.ide.core.IloOplProject;
import ilog.odms.ide.core.IloProjectElement;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;

/** Adapts an open project with the OPL nature to its IloOplProject. */
public class IloProjectAdapterFactory implements IAdapterFactory {
  public static final String NATURE = "ilog.odms.ide.core.opl.project.nature";

  public <T> T getAdapter(Object adaptable, Class<T> adapterType) {
    try {
      IProject project = (IProject) adaptable;
      if (adapterType == IloProjectElement.class && project.isOpen() && project.hasNature(NATURE))
        return adapterType.cast(new IloOplProject(project));
    } catch (CoreException e) {
    }
    return null;
  }

  public Class<?>[] getAdapterList() {
    return new Class<?>[] { IloProjectElement.class };
  }
}
