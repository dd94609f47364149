/* Stand-in for the host IDE (see README): only what the server plug-in calls. */
package ilog.odms.ide.core;

import java.util.Date;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public interface IloSolutionRevision {
  IPath getRevisionLocationPath() throws CoreException;

  String getDisplayName();

  Date getDate();
}
