/* Stand-in for the host IDE (see README): only what the server plug-in calls. */
package ilog.odms.ide.core.util;

import ilog.odms.ide.core.IloOplCorePlugin;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class IloResourceUtil {
  /** Deletes the folder and all it holds. */
  public static void deleteDirectory(File directory) throws CoreException {
    File[] children = directory.listFiles();
    if (children != null)
      for (File child : children)
        deleteDirectory(child);
    if (directory.exists() && !directory.delete())
      throw new CoreException(new Status(IStatus.ERROR, IloOplCorePlugin.getPlugin().getBundle().getSymbolicName(),
          "cannot delete " + directory));
  }
}
