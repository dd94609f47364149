/* Stand-in for the optimization server client library and its server (see README): the server lives in this JVM. */
package com.ibm.ilog.optim.server.client;

import com.ibm.ilog.optim.server.client.exception.ApplicationAlreadyDeployedException;
import com.ibm.ilog.optim.server.client.exception.ArchiveNotDeployedException;
import com.ibm.ilog.optim.server.client.exception.ServerConnectionException;
import com.ibm.ilog.optim.server.client.exception.UnknownJobException;
import com.ibm.ilog.optim.server.client.impl.OplJobImpl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server of one location. It answers only when the location is a URL naming this machine, and
 * runs its jobs one at a time, in submission order, on a worker thread. Its state is guarded by
 * its own lock.
 */
public class CplexServer {
  private final String _location;
  private final boolean _reachable;
  private final Map<String, Application> _applications = new LinkedHashMap<String, Application>();
  private final ExecutorService _worker = Executors.newSingleThreadExecutor(r -> {
    Thread thread = new Thread(r, "optimization server stand-in");
    thread.setDaemon(true);
    return thread;
  });
  private int _lastJobId;

  CplexServer(String location) {
    _location = location;
    _reachable = isThisMachine(location);
  }

  /** Host names other than localhost and this machine's own are not looked up. */
  private static boolean isThisMachine(String location) {
    try {
      String host = new URL(location).getHost();
      if (host.equalsIgnoreCase("localhost") || host.equalsIgnoreCase(InetAddress.getLocalHost().getHostName()))
        return true;
      if (!host.matches("[0-9.]+|\\[[0-9a-fA-F:.]+\\]"))
        return false;
      InetAddress address = InetAddress.getByName(host);
      return address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null;
    } catch (IOException e) {
      return false;
    }
  }

  public void check() {
    if (!_reachable)
      throw new ServerConnectionException("cannot connect to " + _location);
  }

  public synchronized Application[] getDeployedApplications() {
    check();
    return _applications.values().toArray(new Application[0]);
  }

  public synchronized Application getDeployedApplication(String name) throws ArchiveNotDeployedException {
    check();
    Application application = _applications.get(name);
    if (application == null)
      throw new ArchiveNotDeployedException(name + " is not deployed");
    return application;
  }

  public synchronized Application deploy(OplApplicationPackager packager) throws ApplicationAlreadyDeployedException {
    check();
    if (_applications.containsKey(packager.getName()))
      throw new ApplicationAlreadyDeployedException(packager.getName() + " is already deployed");
    Application application = new Application(this, packager.getName(), packager.getFiles());
    _applications.put(application.getName(), application);
    return application;
  }

  public synchronized void undeploy(Application application) {
    check();
    _applications.remove(application.getName());
    for (Job job : application.getJobs())
      ((OplJobImpl) job).forget();
  }

  public synchronized Job getJob(String id) throws UnknownJobException {
    check();
    for (Application application : _applications.values())
      for (Job job : application.getJobs())
        if (job.getId().equals(id))
          return job;
    throw new UnknownJobException("no job " + id);
  }

  synchronized String nextJobId() {
    return String.valueOf(++_lastJobId);
  }

  void queue(OplJobImpl job) {
    _worker.execute(job::run);
  }
}
