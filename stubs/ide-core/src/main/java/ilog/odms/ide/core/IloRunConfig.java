/* Stand-in for the host IDE (see README): only what the server plug-in calls. */
package ilog.odms.ide.core;

import ilog.odms.ide.internal.core.IloElement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

/** A run configuration; its children are its file references. */
public class IloRunConfig extends IloElement {
  private final boolean _default;
  private final List<String> _refs;

  IloRunConfig(IloOplProject project, String name, boolean isDefault, List<String> refs) {
    super(RUN_CONFIG, name, project, null);
    _default = isDefault;
    _refs = refs;
  }

  public boolean isDefault() {
    return _default;
  }

  @Override
  public IloProjectElement[] getChildren() {
    List<IloProjectElement> children = new ArrayList<IloProjectElement>();
    for (String path : _refs)
      children.add(new IloFileRef(this, ((IProject) getProjectElement().getResource()).getFile(path)));
    return children.toArray(new IloProjectElement[0]);
  }

  /** Adds references to these project-relative paths and saves .oplproject. */
  public void addRef(String[] paths) throws IloProjectModelException {
    ((IloOplProject) getProjectElement()).addRefs(getElementName(), paths);
  }
}
