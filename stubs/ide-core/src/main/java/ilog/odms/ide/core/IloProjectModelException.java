/* Stand-in for the host IDE (see README): only what the server plug-in calls. */
package ilog.odms.ide.core;

public class IloProjectModelException extends Exception {
  private static final long serialVersionUID = 1L;

  public IloProjectModelException(String message, Throwable cause) {
    super(message, cause);
  }
}
