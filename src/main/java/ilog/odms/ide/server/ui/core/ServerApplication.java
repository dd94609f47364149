/*
 * Names one application deployed on a server and holds its jobs.
 */
package ilog.odms.ide.server.ui.core;

/**
 * Server application model
 */
public class ServerApplication {
  private String _name;
  /**
   * Stays null when computeInfo finds no jobs for the application, so callers must allow a null
   * array.
   */
  private ServerJob[] _jobs = null;
  private ServerDescription _server;

  public ServerApplication(String name, ServerDescription server) {
    _name = name;
    _server = server;
  }
  
  /**
   * @return the application name
   */
  public String getName() {
    return _name;
  }
  
  public ServerDescription getServer() {
    return _server;
  }

  /**
   * @return the application jobs
   */
  public ServerJob[] getJobs() {
    return _jobs;
  }

  public void setJobs(ServerJob[] jobs) {
    _jobs = jobs;
  }
}
