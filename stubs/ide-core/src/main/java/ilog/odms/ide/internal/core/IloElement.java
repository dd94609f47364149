/* Stand-in for the host IDE (see README): only what the server plug-in calls. */
package ilog.odms.ide.internal.core;

import ilog.odms.ide.core.IloProject;
import ilog.odms.ide.core.IloProjectElement;

import java.util.Objects;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/** The common part of the model's nodes; two nodes are equal when they stand for the same thing. */
public class IloElement implements IloProjectElement {
  public static final int PROJECT = 2, FOLDER = 3, FILE = 4, RUN_CONFIG = 9, FILE_REF = 10;

  private final int _type;
  private final String _name;
  private final IloProjectElement _parent;
  private final IResource _resource;

  public IloElement(int type, String name, IloProjectElement parent, IResource resource) {
    _type = type;
    _name = name;
    _parent = parent;
    _resource = resource;
  }

  public int getElementType() {
    return _type;
  }

  public String getElementName() {
    return _name;
  }

  public IloProjectElement getParent() {
    return _parent;
  }

  public IloProjectElement[] getChildren() {
    return new IloProjectElement[0];
  }

  public IloProject getProjectElement() {
    return this instanceof IloProject ? (IloProject) this : _parent.getProjectElement();
  }

  public IResource getResource() {
    return _resource;
  }

  public IPath getProjectRelativePath() {
    return _resource != null ? _resource.getProjectRelativePath() : _parent.getProjectRelativePath();
  }

  @Override
  public boolean equals(Object other) {
    if (other == null || other.getClass() != getClass())
      return false;
    IloElement that = (IloElement) other;
    return _type == that._type && _name.equals(that._name) && Objects.equals(_parent, that._parent)
        && Objects.equals(_resource, that._resource);
  }

  @Override
  public int hashCode() {
    return Objects.hash(_type, _name, _resource);
  }

  @Override
  public String toString() {
    return _name;
  }
}
