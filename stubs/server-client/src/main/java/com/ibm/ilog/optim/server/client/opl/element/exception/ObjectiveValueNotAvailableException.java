/* Stand-in for the optimization server client library and its server (see README): the server lives in this JVM. */
package com.ibm.ilog.optim.server.client.opl.element.exception;

public class ObjectiveValueNotAvailableException extends Exception {
  private static final long serialVersionUID = 1L;

  public ObjectiveValueNotAvailableException(String message) {
    super(message);
  }
}
