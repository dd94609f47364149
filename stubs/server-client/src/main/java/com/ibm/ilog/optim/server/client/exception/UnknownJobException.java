/* Stand-in for the optimization server client library and its server (see README): the server lives in this JVM. */
package com.ibm.ilog.optim.server.client.exception;

public class UnknownJobException extends Exception {
  private static final long serialVersionUID = 1L;

  public UnknownJobException(String message) {
    super(message);
  }
}
