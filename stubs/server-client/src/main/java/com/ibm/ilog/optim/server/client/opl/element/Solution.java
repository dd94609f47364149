/* Stand-in for the optimization server client library and its server (see README): the server lives in this JVM. */
package com.ibm.ilog.optim.server.client.opl.element;

import com.ibm.ilog.optim.server.client.opl.element.exception.ObjectiveValueNotAvailableException;

public class Solution {
  public enum Type {
    SOLUTION, NO_SOLUTION, FEASIBLE_SOLUTION, RELAXED_SOLUTION
  }

  private final Type _type;

  public Solution(Type type) {
    _type = type;
  }

  public Type getType() {
    return _type;
  }

  /** The stand-in has no solving engine, so no objective value is ever computed. */
  public double getObjValue() throws ObjectiveValueNotAvailableException {
    throw new ObjectiveValueNotAvailableException("no objective value for a " + _type);
  }
}
