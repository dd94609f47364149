/* Stand-in for the host IDE (see README): only what the server plug-in calls. */
package ilog.odms.ide.core;

public interface IloRunConfigContainer {
  IloRunConfig[] getRunConfigs() throws IloProjectModelException;

  /** @return the run configuration of that name, or null when there is none */
  IloRunConfig getRunConfig(String name) throws IloProjectModelException;

  IloRunConfig getDefaultRunConfig() throws IloProjectModelException;
}
