/*
 * Packages a project, deploys it to a server and submits one job per run configuration, reporting
 * progress as it goes. The deployed name carries the package checksum, so an unchanged project
 * reuses the application already on the server. After submission, a task posted to the display
 * thread refreshes the servers view when that view shows this server or the full list. Any failure
 * is shown in an error dialog instead of being thrown, and the monitor is closed on every path.
 */
package ilog.odms.ide.server.ui.actions;

import com.ibm.ilog.optim.server.client.Application;
import com.ibm.ilog.optim.server.client.CplexServer;
import com.ibm.ilog.optim.server.client.CplexServerFactory;
import com.ibm.ilog.optim.server.client.OplApplicationPackager;
import com.ibm.ilog.optim.server.client.exception.ApplicationAlreadyDeployedException;
import com.ibm.ilog.optim.server.client.exception.ArchiveNotDeployedException;
import com.ibm.ilog.optim.server.client.exception.NotValidProjectException;

import ilog.odms.ide.core.IloRunConfig;
import ilog.odms.ide.server.ui.ServerUIMessages;
import ilog.odms.ide.server.ui.ServerUIPlugin;
import ilog.odms.ide.server.ui.core.ServerDescription;
import ilog.odms.ide.server.ui.core.ServerViewModel;
import ilog.odms.ide.server.ui.views.ServersView;
import ilog.odms.ide.server.ui.views.ServersViewerUserJobsFilter;
import ilog.odms.ide.ui.IloUIPlugin;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.internal.UIPlugin;

public class RunOnServerRunnable implements IRunnableWithProgress {
  
  /**
   * _server is used as the server location: it is passed to createCplexServer and compared with
   * the default server's location.
   */
  private final String _server;
  private final String _user;
  private final String _password;
  private final String _application;
  private final String _projectPath;
  private final List<IloRunConfig> _runconfigs;

  public RunOnServerRunnable(String server, String user, String password,
    String application, String project, List<IloRunConfig> runconfigs) {
    _server = server;
    _user = user;
    _password = password;
    _application = application;
    _projectPath = project;
    // The list is kept as given; its order sets both the order of names in the task label and the
    // order of submissions.
    _runconfigs = runconfigs;
  }

  @Override
  public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    try {
      int runConfigsLen = _runconfigs.size();
      // Builds a comma-separated list of run configuration names for the task label, e.g. a, b, c
      // for three entries.
      StringBuilder msgConfigs = new StringBuilder();
      for (int idx = 0; idx < runConfigsLen; idx++) {
        IloRunConfig config = _runconfigs.get(idx);
        msgConfigs.append(config.getElementName());
        if (idx < runConfigsLen - 1) {
          msgConfigs.append(", ");
        }
      }

      String taskName = NLS.bind(ServerUIMessages.progress_runonserver, new String[] {
          msgConfigs.toString(), _server });
      // Work units: packaging brings the running total to 40, connecting to 70, deploying to 100,
      // then each submission adds 10. With 3 run configurations the total is 130, and the final
      // worked call adds 0 when every step completes.
      int totalWork = 100 + runConfigsLen * 10;
      int currentWork = 0;
      monitor.beginTask(taskName, totalWork);

      // package
      monitor.subTask(ServerUIMessages.progress_package);
      OplApplicationPackager packager =
        CplexServerFactory.createApplicationPackager(_application, new File(_projectPath));
      // The first packager exists only to compute the checksum. The second is built under the
      // suffixed name, e.g. app with checksum c becomes app_c, and it is the one deployed.
      String packageChecksum = packager.getChecksum();
      // append checksum to the deployed application name
      final String deployedAppName = _application + "_" + packageChecksum;
      packager =
        CplexServerFactory.createApplicationPackager(deployedAppName, new File(_projectPath));
      currentWork = 40;
      monitor.worked(currentWork);

      // connect to the server
      monitor.subTask(ServerUIMessages.progress_createserver);
      CplexServer cplexServer =
        CplexServerFactory.createCplexServer(_server, _user, _password);
      monitor.worked(70 - currentWork);
      currentWork = 70;

      // When deploy reports the name as already present, the existing application under the same
      // checksum-suffixed name receives the jobs instead.
      Application deployedApplication;
      try {
        monitor.subTask(ServerUIMessages.progress_deploy);
        // deploy the project
        deployedApplication = cplexServer.deploy(packager);
      } catch (ApplicationAlreadyDeployedException e) {
        // the application is already deployed 
        deployedApplication = cplexServer.getDeployedApplication(deployedAppName);
      }
      monitor.worked(100 - currentWork);
      currentWork = 100;

      monitor.subTask(ServerUIMessages.progress_submit);
      // submit a job for each run configuration
      String machineID = ServersViewerUserJobsFilter.MACHINEID;
      // One Properties object, carrying ServersViewerUserJobsFilter.MACHINEID and the last segment
      // of the project path (e.g. proj for /ws/proj), is shared by every submission.
      Properties props = new Properties();
      props.put(ServersViewerUserJobsFilter.MACHINEID_KEY, machineID);
      props.put("PROJECT_NAME", new Path(_projectPath).lastSegment());
      for (int idx = 0; idx < runConfigsLen; idx++) {
        IloRunConfig config = _runconfigs.get(idx);
        deployedApplication.submit(config.getElementName(), props);
        currentWork += 10;
        monitor.worked(10);
      }
      monitor.worked(totalWork - currentWork);
      monitor.done();

      // asyncExec queues the refresh on the display thread, which owns the view; run does not wait
      // for it.
      UIPlugin.getDefault().getWorkbench().getDisplay().asyncExec(new Runnable() {
        @Override
        public void run() {
          ServersView view = ServerUIPlugin.getDefault().getServersConsoleView();
          // Nothing is refreshed when the servers view is not open.
          if (view != null) {
            ServerViewModel serverModel = view.getServerModel();
            //refresh only if the server name is equal to the default one when default model display is active
            if (serverModel.isOnlyDefaultDisplayed()) {
              ServerDescription defaultServer = ServerUIPlugin.getDefault().getDefaultServer();
              if (defaultServer != null) {
                String defaultServerLocation = defaultServer.getLocation();
                if (defaultServerLocation.equals(_server)) {
                  view.refresh();
                }
              }
            } else {
              //refresh if in list mode
              view.refresh();
            }
          }
        }
      });
    } catch (NotValidProjectException e) {
      // Every Throwable is caught here, so callers never receive an InvocationTargetException or
      // InterruptedException from this method.
      IloUIPlugin.getPlugin().getErrorDialogStatusHandler().handleError(e);
    } catch (IOException e) {
      IloUIPlugin.getPlugin().getErrorDialogStatusHandler().handleError(e);
    } catch (ArchiveNotDeployedException e) {
      IloUIPlugin.getPlugin().getErrorDialogStatusHandler().handleError(e);
    } catch (Throwable e) {
      // Every error ends the run and is shown in an error dialog.
      IloUIPlugin.getPlugin().getErrorDialogStatusHandler().handleError(e);
    } finally {
      // Closes the monitor even when a step above throws before the normal done call.
      monitor.done();
    }
  }
}
