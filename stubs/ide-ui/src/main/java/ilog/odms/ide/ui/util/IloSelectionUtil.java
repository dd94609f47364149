/* Stand-in for the host IDE (see README): only what the server plug-in calls. */
package ilog.odms.ide.ui.util;

import ilog.odms.ide.core.IloProject;
import ilog.odms.ide.core.IloProjectElement;

import java.util.Arrays;

import org.eclipse.jface.viewers.IStructuredSelection;

/** Rules over selections of project model elements. */
public class IloSelectionUtil {
  private static IloProjectElement[] elements(IStructuredSelection selection) {
    if (selection == null || selection.isEmpty())
      return null;
    Object[] objects = selection.toArray();
    for (Object object : objects)
      if (!(object instanceof IloProjectElement))
        return null;
    return Arrays.copyOf(objects, objects.length, IloProjectElement[].class);
  }

  public static boolean containsOneElement(IStructuredSelection selection, int type) {
    IloProjectElement[] elements = elements(selection);
    return elements != null && elements.length == 1 && elements[0].getElementType() == type;
  }

  public static boolean allElementsAreOfType(IStructuredSelection selection, int[] types) {
    IloProjectElement[] elements = elements(selection);
    if (elements == null)
      return false;
    for (IloProjectElement element : elements)
      if (Arrays.stream(types).noneMatch(type -> type == element.getElementType()))
        return false;
    return true;
  }

  /** One run configuration, or elements of a single run configuration, itself included. */
  public static boolean isARunConfigurationOrChildren(IStructuredSelection selection) {
    IloProjectElement[] elements = elements(selection);
    if (elements == null)
      return false;
    IloProjectElement runConfig = null;
    for (IloProjectElement element : elements) {
      IloProjectElement rc = element.getElementType() == 9 ? element
          : element.getElementType() == 10 ? element.getParent() : null;
      if (rc == null || (runConfig != null && !runConfig.equals(rc)))
        return false;
      runConfig = rc;
    }
    return true;
  }

  public static boolean containsFileRefsFromTheSameParent(IStructuredSelection selection) {
    IloProjectElement[] elements = elements(selection);
    if (elements == null)
      return false;
    for (IloProjectElement element : elements)
      if (element.getElementType() != 10 || !element.getParent().equals(elements[0].getParent()))
        return false;
    return true;
  }

  public static boolean containsElementsFromTheSameProject(IStructuredSelection selection) {
    return getEnclosingProject(selection) != null;
  }

  /** @return the project of every selected element, or null when they are not all of one project */
  public static IloProject getEnclosingProject(IStructuredSelection selection) {
    IloProjectElement[] elements = elements(selection);
    if (elements == null)
      return null;
    IloProject project = elements[0].getProjectElement();
    for (IloProjectElement element : elements)
      if (!project.equals(element.getProjectElement()))
        return null;
    return project;
  }
}
