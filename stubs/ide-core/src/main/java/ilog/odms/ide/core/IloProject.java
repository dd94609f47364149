/* Stand-in for the host IDE (see README): only what the server plug-in calls. */
package ilog.odms.ide.core;

public interface IloProject extends IloProjectElement {
}
