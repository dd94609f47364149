/* Stand-in for the host IDE (see README): only what the server plug-in calls. */
package ilog.odms.ide.core.run;

public interface IRunListener {
  void notifyRunCreated();

  void notifyRunPrepare();

  void notifyRunSolve();

  void notifyRunSuspended(int breakpointId);

  void notifyRunResumed();

  void notifyRunStepping();

  void notifyRunDone();

  void notifyRunTerminated();

  void notifySolutionReady();
}
