/* Stand-in for the host IDE (see README): only what the server plug-in calls. */
package ilog.odms.ide.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/** The solution history: the revisions restored in this session, kept in memory. */
public class IloSolutionHistoryManager {
  private static final List<IloSolutionRevision> REVISIONS = new ArrayList<IloSolutionRevision>();

  public static IPath getHistoryRootLocation() {
    return IloOplCorePlugin.getPlugin().getStateLocation().append("history");
  }

  public static synchronized void add(IloSolutionRevision revision) {
    REVISIONS.add(revision);
  }

  public static synchronized List<IloSolutionRevision> getRevisions() {
    return new ArrayList<IloSolutionRevision>(REVISIONS);
  }
}
