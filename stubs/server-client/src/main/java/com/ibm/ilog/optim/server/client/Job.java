/* Stand-in for the optimization server client library and its server (see README): the server lives in this JVM. */
package com.ibm.ilog.optim.server.client;

import com.ibm.ilog.optim.server.client.exception.ForbiddenException;
import com.ibm.ilog.optim.server.client.exception.IllegalJobStatusException;
import com.ibm.ilog.optim.server.client.exception.UnknownJobAttachmentException;
import com.ibm.ilog.optim.server.client.exception.UnknownJobException;

import java.io.IOException;
import java.io.OutputStream;

public interface Job {
  enum Status {
    NOT_STARTED, RUNNING, PROCESSED, FAILED, ABORTED
  }

  enum LogType {
    ENGINE, SCRIPTING, SOLUTION
  }

  String getId();

  Status getStatus() throws UnknownJobException, ForbiddenException;

  JobSummary getJobSummary() throws UnknownJobException, ForbiddenException;

  void abort() throws UnknownJobException, IllegalJobStatusException;

  void delete() throws UnknownJobException, ForbiddenException;

  void exportResult(OutputStream output) throws UnknownJobException, UnknownJobAttachmentException, IOException;

  void exportLog(OutputStream output, LogType type) throws UnknownJobException, IOException;
}
