/*
 * Server description whose job factory makes OdmServerJob entries, so its jobs show the ODM
 * fields; both constructors pass their arguments straight to ServerDescription.
 */
package ilog.odms.ide.server.ui.odm.views;

import com.ibm.ilog.optim.server.client.Job;

import ilog.odms.ide.server.ui.core.ServerApplication;
import ilog.odms.ide.server.ui.core.ServerDescription;
import ilog.odms.ide.server.ui.core.ServerJob;

public class OdmServerDescription extends ServerDescription {

  public OdmServerDescription(String name, String location, boolean isDefault) {
    super(name, location, isDefault);
  }
  
  public OdmServerDescription(String prefString) {
    super(prefString);
  }
  
  
  /**
   * The desc argument, not this object, becomes the new job's server.
   */
  public ServerJob createServerJob(ServerDescription desc, ServerApplication app, Job job) {
    return new OdmServerJob(desc, app, job);
  }
  
}
