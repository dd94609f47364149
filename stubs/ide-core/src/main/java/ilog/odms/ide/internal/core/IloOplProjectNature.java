/* Stand-in for the host IDE (see README): only what the server plug-in calls. */
package ilog.odms.ide.internal.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/** The nature ilog.odms.ide.core.opl.project.nature. */
public class IloOplProjectNature implements IProjectNature {
  private IProject _project;

  public void configure() {
  }

  public void deconfigure() {
  }

  public IProject getProject() {
    return _project;
  }

  public void setProject(IProject project) {
    _project = project;
  }
}
