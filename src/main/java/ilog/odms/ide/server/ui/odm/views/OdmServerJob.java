/*
 * Job entry whose fields are filled with random values; the Job argument is never read.
 */
package ilog.odms.ide.server.ui.odm.views;

import com.ibm.ilog.optim.server.client.Job;

import ilog.odms.ide.server.ui.core.JobField;
import ilog.odms.ide.server.ui.core.ServerApplication;
import ilog.odms.ide.server.ui.core.ServerDescription;
import ilog.odms.ide.server.ui.core.ServerJob;

import java.util.Random;

public class OdmServerJob extends ServerJob {

  public OdmServerJob(ServerDescription server, ServerApplication application, Job job) {
    super(server, application, job);
  }
  
  /**
   * The superclass constructor calls this override. clearInfo leaves only the status field, and
   * _status and _solution stay null. Each number is 0 to 999, so vegas reads like Elvis42.
   */
  public void computeInfo(Job job) {
    clearInfo();
    addField("id", new JobField(new Random().nextInt(1000)));
    addField("las", new JobField(new Random().nextInt(1000)));    
    addField("vegas", new JobField("Elvis" + Integer.toString(new Random().nextInt(1000))));    
  }
}
