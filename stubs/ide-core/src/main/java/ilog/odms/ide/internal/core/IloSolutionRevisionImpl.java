/* Stand-in for the host IDE (see README): only what the server plug-in calls. */
package ilog.odms.ide.internal.core;

import ilog.odms.ide.core.IloSolutionRevision;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/** A solution revision kept in a folder, dated. */
public class IloSolutionRevisionImpl implements IloSolutionRevision {
  private final IPath _location;
  private final Date _date;

  public IloSolutionRevisionImpl(IPath location, Date date) {
    _location = location;
    _date = date;
  }

  public IPath getRevisionLocationPath() throws CoreException {
    return _location;
  }

  public String getDisplayName() {
    return DateFormat.getDateTimeInstance().format(_date);
  }

  public Date getDate() {
    return _date;
  }
}
