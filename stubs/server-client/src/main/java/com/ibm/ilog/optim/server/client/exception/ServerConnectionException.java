/* Stand-in for the optimization server client library and its server (see README): the server lives in this JVM. */
package com.ibm.ilog.optim.server.client.exception;

/** Unchecked: any call on a server that cannot be reached may throw it. */
public class ServerConnectionException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public ServerConnectionException(String message) {
    super(message);
  }
}
