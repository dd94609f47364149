/*
 * Label provider for the three ODM columns: column 0 keeps the base text, and columns 1 and 2 show
 * the las and vegas fields.
 */
package ilog.odms.ide.server.ui.odm.views;

import ilog.odms.ide.server.ui.core.ServerJob;
import ilog.odms.ide.server.ui.views.ServersViewLabelProvider;

public class OdmServersViewLabelProvider extends ServersViewLabelProvider {
  public OdmServersViewLabelProvider() {
    super();
  }

  public String getJobColumnText(int column, ServerJob job) {
    switch (column) {
    case 0:
      return super.getJobColumnText(column, job);
    case 1:
      return job.getDisplayValue("las");
    case 2:
      return job.getDisplayValue("vegas");
    }
    // Any other column index gets null.
    return null;
  }
  
  

}
