package ilog.odms.ide.server.ui.preferences;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Table content for the servers page: the input is the page's list of server descriptions.
 */
public class ServerContentProvider implements IStructuredContentProvider {

  public Object[] getElements(Object inputElement) {
    return ((List<?>) inputElement).toArray();
  }
}
