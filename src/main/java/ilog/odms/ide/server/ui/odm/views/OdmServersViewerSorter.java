/*
 * Sorter for the ODM view's jobs: column 0 uses the base comparison, and columns 1 and 2 compare
 * the las and vegas fields.
 */
package ilog.odms.ide.server.ui.odm.views;

import ilog.odms.ide.server.ui.core.ServerJob;
import ilog.odms.ide.server.ui.views.ServersViewerSorter;

public class OdmServersViewerSorter extends ServersViewerSorter {
  public OdmServersViewerSorter() {
    super();
  }
 
  public int compareJobs(int columnIndex, ServerJob job1, ServerJob job2) {
    switch (columnIndex) {
    case 0:
      return super.compareJobs(columnIndex,job1,job2);
    case 1:
      // compareTo returns 0 when either job lacks the field, so such jobs sort as equal.
      return job1.compareTo(job2,"las");
    case 2:
      return job1.compareTo(job2,"vegas");
    }
    return 0;
  }
  
  
}
