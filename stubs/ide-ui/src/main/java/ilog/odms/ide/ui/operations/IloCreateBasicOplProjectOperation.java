/* Stand-in for the host IDE (see README): only what the server plug-in calls. */
package ilog.odms.ide.ui.operations;

import ilog.odms.ide.core.IloOplProject;
import ilog.odms.ide.core.IloProjectModelException;
import ilog.odms.ide.internal.core.IloProjectAdapterFactory;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

/** Creates and opens a project with the OPL nature and an empty .oplproject, at a location or the default one. */
public class IloCreateBasicOplProjectOperation {
  private final IProject _project;
  private final IPath _location;

  public IloCreateBasicOplProjectOperation(IProject project, IPath location) {
    _project = project;
    _location = location;
  }

  public void runOperation(org.eclipse.core.runtime.IProgressMonitor monitor) throws IloProjectModelException {
    try {
      IProjectDescription description = _project.getWorkspace().newProjectDescription(_project.getName());
      // the workspace location, alone as the location area gives it or with the name, is the default
      if (_location != null && !_location.equals(Platform.getLocation()) && !_location.equals(Platform.getLocation().append(_project.getName())))
        description.setLocation(_location);
      description.setNatureIds(new String[] { IloProjectAdapterFactory.NATURE });
      _project.create(description, monitor);
      _project.open(monitor);
      _project.getFile(IloOplProject.DESCRIPTION).create(
          new ByteArrayInputStream("<oplproject/>\n".getBytes(StandardCharsets.UTF_8)), true, monitor);
    } catch (CoreException e) {
      throw new IloProjectModelException("cannot create " + _project.getName(), e);
    }
  }
}
