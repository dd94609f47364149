/*
 * Supplies a JFace tree viewer with three levels: a ServerViewModel input yields its servers as
 * roots, each ServerDescription yields its applications, and each ServerApplication yields its
 * jobs. hasChildren and getChildren make the same type tests, so a node is expandable only when
 * the array getChildren would return is non-null and non-empty. The provider holds no state, so
 * input changes and disposal need no work.
 */
package ilog.odms.ide.server.ui.views;

import ilog.odms.ide.server.ui.core.ServerApplication;
import ilog.odms.ide.server.ui.core.ServerDescription;
import ilog.odms.ide.server.ui.core.ServerViewModel;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for 'Servers' trees
 */
public class ServersViewContentProvider implements ITreeContentProvider {

  /**
   * Constructor
   */
  public ServersViewContentProvider() {
    super();
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.eclipse.jface.viewers.ITreeContentProvider#inputChanged(org.eclipse
   * .jface.viewers.Viewer, java.lang.Object, java.lang.Object)
   */
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.viewers.IContentProvider#dispose()
   */
  public void dispose() {
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object
   * )
   */
  public boolean hasChildren(Object element) {
    if (element instanceof ServerDescription) {
      ServerDescription desc = (ServerDescription) element;
      // Null and zero-length arrays both count as no children, matching the empty results
      // getChildren can return.
      if (desc.getApplications() != null && desc.getApplications().length > 0) {
        return true;
      } else {
        return false;
      }
    } else if (element instanceof ServerApplication) {
      ServerApplication app = (ServerApplication) element;
      if (app.getJobs() != null && app.getJobs().length > 0) {
        return true;
      } else {
        return false;
      }
    }
    // Jobs and elements of any other type are leaves.
    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
   */
  public Object getParent(Object element) {
    // Every element answers null here, including jobs and applications that do sit under a parent.
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.
   * lang.Object)
   */
  public Object[] getElements(Object inputElement) {
    if (inputElement instanceof ServerViewModel) {
      ServerViewModel model = (ServerViewModel) inputElement;
      return model.getServers();
    }
    // Any input other than a ServerViewModel, including null, gives an empty tree rather than
    // null.
    return new Object[0];
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object
   * )
   */
  public Object[] getChildren(Object parentElement) {
    if (parentElement instanceof ServerDescription) {
      ServerDescription desc = (ServerDescription) parentElement;
      return desc.getApplications();
    } else if (parentElement instanceof ServerApplication) {
      ServerApplication app = (ServerApplication) parentElement;
      return app.getJobs();
    }

    // Leaves answer null here, which is why hasChildren must report false for them.
    return null;
  }
}
