/* Stand-in for the optimization server client library and its server (see README): the server lives in this JVM. */
package com.ibm.ilog.optim.server.client.impl;

import com.ibm.ilog.optim.server.client.Application;
import com.ibm.ilog.optim.server.client.CplexServer;
import com.ibm.ilog.optim.server.client.Job;
import com.ibm.ilog.optim.server.client.JobSummary;
import com.ibm.ilog.optim.server.client.Result;
import com.ibm.ilog.optim.server.client.exception.IllegalJobStatusException;
import com.ibm.ilog.optim.server.client.exception.UnknownJobAttachmentException;
import com.ibm.ilog.optim.server.client.exception.UnknownJobException;
import com.ibm.ilog.optim.server.client.opl.element.Solution;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The one Job class. Running is a plain stand-in for a solving engine: the job stays RUNNING for
 * the time set by the system property optim.server.stub.runMillis, then fails when its application
 * holds no model file (*.mod) and is otherwise processed with a solution of no objective value.
 * Every member is guarded by the server's lock.
 */
public class OplJobImpl implements Job {
  private final CplexServer _server;
  private final Application _application;
  private final String _id;
  private final Map<String, String> _parameters;
  private final Map<LogType, StringBuilder> _logs = new EnumMap<LogType, StringBuilder>(LogType.class);
  private Status _status = Status.NOT_STARTED;
  private final Date _createdAt = new Date();
  private Date _startedAt, _lastPingedAt, _endedAt;
  private String _failure;
  private Solution _solution;
  private boolean _deleted;

  public OplJobImpl(CplexServer server, Application application, String id, Map<String, String> parameters) {
    _server = server;
    _application = application;
    _id = id;
    _parameters = parameters;
    for (LogType type : LogType.values())
      _logs.put(type, new StringBuilder());
    log(LogType.ENGINE, "queued run configuration " + parameters.get("RUN_CONFIG") + " of " + application.getName());
  }

  private void log(LogType type, String line) {
    _logs.get(type).append(new Date()).append(' ').append(line).append('\n');
  }

  private void check() throws UnknownJobException {
    _server.check();
    if (_deleted)
      throw new UnknownJobException("no job " + _id);
  }

  /** Called by the server's worker thread. */
  public void run() {
    long duration = Long.getLong("optim.server.stub.runMillis", 3000);
    synchronized (_server) {
      if (_deleted || _status != Status.NOT_STARTED)
        return;
      _status = Status.RUNNING;
      _startedAt = _lastPingedAt = new Date();
      log(LogType.ENGINE, "started");
      log(LogType.SCRIPTING, "running run configuration " + _parameters.get("RUN_CONFIG"));
      long end = System.currentTimeMillis() + duration;
      try {
        for (long left = duration; left > 0 && _status == Status.RUNNING && !_deleted; left = end - System.currentTimeMillis()) {
          _server.wait(Math.min(left, 500));
          _lastPingedAt = new Date();
        }
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      if (_deleted || _status != Status.RUNNING)
        return;
      _endedAt = _lastPingedAt = new Date();
      if (_application.getFiles().keySet().stream().noneMatch(name -> name.endsWith(".mod"))) {
        _status = Status.FAILED;
        _failure = "the application " + _application.getName() + " holds no model file (*.mod)";
        log(LogType.ENGINE, "failed: " + _failure);
      } else {
        _status = Status.PROCESSED;
        _solution = new Solution(Solution.Type.SOLUTION);
        log(LogType.ENGINE, "ended");
        log(LogType.SOLUTION, "solution type " + _solution.getType());
      }
    }
  }

  public void forget() {
    synchronized (_server) {
      _deleted = true;
      _server.notifyAll();
    }
  }

  public String getId() {
    return _id;
  }

  public Status getStatus() throws UnknownJobException {
    synchronized (_server) {
      check();
      return _status;
    }
  }

  public JobSummary getJobSummary() throws UnknownJobException {
    synchronized (_server) {
      check();
      return new JobSummary(0, _createdAt, _startedAt, _lastPingedAt, _endedAt,
          new HashMap<String, String>(_parameters), _failure);
    }
  }

  public void abort() throws UnknownJobException, IllegalJobStatusException {
    synchronized (_server) {
      check();
      if (_status != Status.NOT_STARTED && _status != Status.RUNNING)
        throw new IllegalJobStatusException("job " + _id + " is " + _status);
      _status = Status.ABORTED;
      _endedAt = new Date();
      log(LogType.ENGINE, "aborted");
      _server.notifyAll();
    }
  }

  public void delete() throws UnknownJobException {
    synchronized (_server) {
      check();
      forget();
      _application.remove(this);
    }
  }

  public Result getResultDelayed() throws IOException {
    synchronized (_server) {
      if (_solution == null)
        throw new IOException("job " + _id + " has no result");
      return new Result(_solution);
    }
  }

  /** A zip of the application's files under +project/ and of the solution's type. */
  public void exportResult(OutputStream output) throws UnknownJobException, UnknownJobAttachmentException, IOException {
    synchronized (_server) {
      check();
      if (_status != Status.PROCESSED)
        throw new UnknownJobAttachmentException("job " + _id + " has no result");
      ZipOutputStream zip = new ZipOutputStream(output);
      for (Map.Entry<String, byte[]> file : _application.getFiles().entrySet()) {
        zip.putNextEntry(new ZipEntry("+project/" + file.getKey()));
        zip.write(file.getValue());
      }
      zip.putNextEntry(new ZipEntry("solution.txt"));
      zip.write(_solution.getType().toString().getBytes(StandardCharsets.UTF_8));
      zip.finish();
      output.flush();
    }
  }

  public void exportLog(OutputStream output, LogType type) throws UnknownJobException, IOException {
    synchronized (_server) {
      check();
      output.write(_logs.get(type).toString().getBytes(StandardCharsets.UTF_8));
      output.flush();
    }
  }
}
