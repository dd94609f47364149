/* Stand-in for the optimization server client library and its server (see README): the server lives in this JVM. */
package com.ibm.ilog.optim.server.client;

import com.ibm.ilog.optim.server.client.impl.OplJobImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/** A deployed archive and the jobs submitted on it. */
public class Application {
  private final CplexServer _server;
  private final String _name;
  private final Map<String, byte[]> _files;
  private final List<Job> _jobs = new ArrayList<Job>();

  Application(CplexServer server, String name, Map<String, byte[]> files) {
    _server = server;
    _name = name;
    _files = files;
  }

  public String getName() {
    return _name;
  }

  public Map<String, byte[]> getFiles() {
    return _files;
  }

  public Job[] getJobs() {
    synchronized (_server) {
      _server.check();
      return _jobs.toArray(new Job[0]);
    }
  }

  public void remove(Job job) {
    synchronized (_server) {
      _jobs.remove(job);
    }
  }

  /** The job's parameters are the properties plus RUN_CONFIG, the run configuration's name. */
  public Job submit(String runConfigurationName, Properties properties) {
    synchronized (_server) {
      _server.check();
      Map<String, String> parameters = new HashMap<String, String>();
      for (String key : properties.stringPropertyNames())
        parameters.put(key, properties.getProperty(key));
      parameters.put("RUN_CONFIG", runConfigurationName);
      OplJobImpl job = new OplJobImpl(_server, this, _server.nextJobId(), parameters);
      _jobs.add(job);
      _server.queue(job);
      return job;
    }
  }
}
