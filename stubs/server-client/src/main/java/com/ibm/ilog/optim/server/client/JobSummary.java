/* Stand-in for the optimization server client library and its server (see README): the server lives in this JVM. */
package com.ibm.ilog.optim.server.client;

import java.util.Date;
import java.util.Map;

/** A snapshot of a job's dates, parameters and failure. */
public class JobSummary {
  private final int _retryCount;
  private final Date _createdAt, _startedAt, _lastPingedAt, _endedAt;
  private final Map<String, String> _parameters;
  private final String _lastFailureMessage;

  public JobSummary(int retryCount, Date createdAt, Date startedAt, Date lastPingedAt, Date endedAt,
      Map<String, String> parameters, String lastFailureMessage) {
    _retryCount = retryCount;
    _createdAt = createdAt;
    _startedAt = startedAt;
    _lastPingedAt = lastPingedAt;
    _endedAt = endedAt;
    _parameters = parameters;
    _lastFailureMessage = lastFailureMessage;
  }

  public int getRetryCount() {
    return _retryCount;
  }

  public Date getCreatedAt() {
    return _createdAt;
  }

  public Date getStartedAt() {
    return _startedAt;
  }

  public Date getLastPingedAt() {
    return _lastPingedAt;
  }

  public Date getEndedAt() {
    return _endedAt;
  }

  public Map<String, String> getParameters() {
    return _parameters;
  }

  public String getLastFailureMessage() {
    return _lastFailureMessage;
  }
}
