package ilog.odms.ide.server.ui.core;

import com.ibm.ilog.optim.server.client.CplexServer;
import com.ibm.ilog.optim.server.client.Job;
import com.ibm.ilog.optim.server.client.JobSummary;
import com.ibm.ilog.optim.server.client.Result;
import com.ibm.ilog.optim.server.client.exception.ForbiddenException;
import com.ibm.ilog.optim.server.client.exception.UnknownJobException;
import com.ibm.ilog.optim.server.client.impl.OplJobImpl;
import com.ibm.ilog.optim.server.client.opl.element.Solution;
import com.ibm.ilog.optim.server.client.opl.element.exception.ObjectiveValueNotAvailableException;

import ilog.odms.ide.server.ui.ServerUIMessages;
import ilog.odms.ide.server.ui.views.ServersViewerUserJobsFilter;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import org.eclipse.osgi.util.NLS;

/**
 * Description of a Server Job. This description contains the status
 * and the information fields displayed for the job.
 */
public class ServerJob {

  /**
   * Parameter keys read from the job summary's parameter map to fill the "project" and "runconfig"
   * fields.
   */
  public static final String PARAM_PROJECT_NAME = "PROJECT_NAME";
  public static final String PARAM_RUN_CONFIG = "RUN_CONFIG";
  
  private Job.Status _status;
  private Solution.Type _solution;
  private ServerDescription _server;
  private ServerApplication _application;
  private HashMap<String,JobField> _fields;

  /**
   * The field map must exist before computeInfo runs, because computeInfo calls addField through
   * clearInfo.
   */
  public ServerJob(ServerDescription server, ServerApplication application, Job job) {
    _fields = new HashMap<String,JobField>();
    setParents(server, application);
    computeInfo(job);
  }
  
  public void addField(String name, JobField value) {
    _fields.put(name, value);
  }
  
  public JobField getField(String name) {
    return _fields.get(name);
  }
  
  /**
   * Jobs where either side lacks the field compare as equal (0), so a sort leaves them in their
   * relative order.
   */
  public int compareTo(ServerJob other, String field) {
    JobField jf1 = getField(field);
    JobField jf2 = other.getField(field);
    if (jf1 != null && jf2 != null)
      return jf1.compareTo(jf2);
    return 0;
  }
  
  /**
   * Returns the field value for the given field as a string.
   * @param name the name of the field
   * @return the field value as a string
   */
  public String getDisplayValue(String name) {
    // A missing field shows as an empty string, never as null.
    JobField field = getField(name);
    if (field == null)
      return "";
    return field.getDisplayValue();
  }

  // Get the status of the job as a Job.Status
  public Job.Status getStatus() {
    return _status;
  }

  //Get the solution type of the job as a Solution.Type
  public Solution.Type getSolutionType() {
    return _solution;
  }
  
  public ServerDescription getServer() {
    return _server;
  }

  public ServerApplication getApplication() {
    return _application;
  }
  
  public void setParents(ServerDescription server, ServerApplication application) {
    _server = server;
    _application = application;
  }
  
  /**
   * The whole map is replaced, so fields from an earlier computation never linger; status starts
   * as unknown until overwritten.
   */
  public void clearInfo() {
    _fields = new HashMap<String,JobField>();
    addField("status", new JobField(ServerUIMessages.ServersView_statusUnknown));
  }
  
  /**
   * Rebuilds every field from a fresh job summary. On UnknownJobException or ForbiddenException
   * only the id and status fields are set, and _status and _solution keep their previous values.
   */
  public void computeInfo(Job job) {
    clearInfo();
    addField("id",new JobField(job.getId()));
    try {
      JobSummary summary = job.getJobSummary();
      String stat = ServerUIMessages.ServersView_statusUnknown;
      addField("retries", new JobField(summary.getRetryCount()));
      Date created = summary.getCreatedAt();
      if (created!=null) addField("created", new JobField(created));
      Date started = summary.getStartedAt();
      if (started!=null) addField("started", new JobField(started));
      Date pinged = summary.getLastPingedAt();
      if (pinged!=null) addField("pinged", new JobField(pinged));
      if (started!=null && pinged!=null) {
	// Duration is last ping minus start in milliseconds, narrowed to int. For example, a start at
	// 1000 ms and a ping at 61000 ms give 60000.
	long duration = pinged.getTime() - started.getTime();
	addField("duration",new JobField((int)duration));
      }
      addField("runconfig",new JobField(summary.getParameters().get(PARAM_RUN_CONFIG)));
      addField("machineid",new JobField(summary.getParameters().get(ServersViewerUserJobsFilter.MACHINEID_KEY)));
      addField("project",new JobField(summary.getParameters().get(PARAM_PROJECT_NAME)));
      
      // The job is handled as an OplJobImpl with one single result
      _status = job.getStatus();
      Solution.Type solutiontype = Solution.Type.NO_SOLUTION;
      if (_status== Job.Status.RUNNING) {
	// Job is running
	stat = ServerUIMessages.ServersView_statusRunning;
      }
      else if (_status== Job.Status.FAILED) {
	// Job failed
	stat = NLS.bind(ServerUIMessages.ServersView_statusFailed,summary.getLastFailureMessage());
      }
      else if (_status== Job.Status.NOT_STARTED) {
	// Job is not started
	stat = ServerUIMessages.ServersView_statusNotStarted;
      }
      else if (_status== Job.Status.ABORTED) {
	// Job is aborted
	stat = ServerUIMessages.ServersView_statusAborted;
      }
      else if (_status== Job.Status.PROCESSED) {
	// Job is done
	try {
	  stat = ServerUIMessages.ServersView_statusProcessed;
	  // The cast assumes every processed job is an OplJobImpl; any other Job type throws
	  // ClassCastException here.
	  Result result = ((OplJobImpl) job).getResultDelayed();
	  Solution solution = result.getSolution();
	  solutiontype = solution.getType(); 
	  if (solutiontype ==Solution.Type.SOLUTION) {
	    // Job has a solution
	    try {
	      // The objective value is boxed so NLS.bind can format it into the message.
	      stat = NLS.bind(ServerUIMessages.ServersView_statusProcessedWithObj,Double.valueOf(solution.getObjValue()));
	    }
	    catch (ObjectiveValueNotAvailableException e) {
	      // This solution has no objective value
	      stat = ServerUIMessages.ServersView_statusProcessedNoObj;
	    }
	  }
	  else if (solution.getType() == Solution.Type.NO_SOLUTION) {
	    // This solution has no solution, period
	    stat = ServerUIMessages.ServersView_statusProcessedNoSolution;
	  }
	  else if (solution.getType() == Solution.Type.FEASIBLE_SOLUTION) {
	    // This solution has a feasible solution
	    stat = ServerUIMessages.ServersView_statusProcessedFeasibleSolution;
	  }
	  else if (solution.getType() == Solution.Type.RELAXED_SOLUTION) {
	    // This solution has a relaxed solution
	    stat = ServerUIMessages.ServersView_statusProcessedRelaxedSolution;
	  }
	}
	catch (IOException e) {
	  // Problem in getting the results (ouch!)
	}
      }
      // When the result cannot be read, the solution type stays NO_SOLUTION and the status stays
      // "processed".
      _solution = solutiontype;
      addField("status", new JobField(stat));
    }
    catch (UnknownJobException e) {
      // Server no longer knows about that job
      addField("status", new JobField(ServerUIMessages.ServersView_statusNoSuchJob));
    }
    catch (ForbiddenException e) {
      addField("status", new JobField(ServerUIMessages.ServersView_statusFailedToLogin));
    }
  }
  
  /**
   * Recomputes all the information about this job by sending again a request
   * to the server for such information.
   */
  public void recomputeInfo() {
    ServerDescription serverdesc = getServer();
    CplexServer server = serverdesc.getCplexServer();			
    try {
      // The job is fetched again by the id stored in the "id" field, which computeInfo always sets.
      Job job = server.getJob(getField("id").getStringValue());
      computeInfo(job);
    }
    catch (UnknownJobException e) {
      // Server no longer knows about that job
      addField("status", new JobField(ServerUIMessages.ServersView_statusNoSuchJob));
    }		
  }

}
