/* Stand-in for the optimization server client library and its server (see README): the server lives in this JVM. */
package com.ibm.ilog.optim.server.client;

import com.ibm.ilog.optim.server.client.opl.element.Solution;

public class Result {
  private final Solution _solution;

  public Result(Solution solution) {
    _solution = solution;
  }

  public Solution getSolution() {
    return _solution;
  }
}
