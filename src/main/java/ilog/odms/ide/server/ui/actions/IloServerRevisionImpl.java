package ilog.odms.ide.server.ui.actions;

import ilog.odms.ide.internal.core.IloSolutionRevisionImpl;

import java.util.Date;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * The Server Solution Revision implementation proxy class. It is displayed under the solution ZIP
 * name and located in the server unzip location.
 */
public class IloServerRevisionImpl extends IloSolutionRevisionImpl {

  /* The solution ZIP name */
  private String _zipName;

  /**
   * @param zipName
   *            the solution ZIP name.
   * @param date
   *            the backup date.
   */
  public IloServerRevisionImpl(String zipName, Date date) {
    // No backing resource is passed, and the location comes from the server unzip folder instead.
    super(null, date);
    _zipName = zipName;
  }
  
  /**
   * The same unzip location is returned for every instance, whatever the ZIP name.
   */
  public IPath getRevisionLocationPath() throws CoreException {
    return IloRestoreFromServerAction.getUnzipLocation(false);
  }
  
  public String getDisplayName() {
    return _zipName;
  }
}
