/* Stand-in for the host IDE (see README): its projects view, where "run on server" is reached. */
package ilog.odms.ide.ui.projects;

import ilog.odms.ide.core.IloProjectElement;
import ilog.odms.ide.core.IloRunConfig;
import ilog.odms.ide.server.ui.actions.IloRunOnServerActionGroup;
import ilog.odms.ide.ui.actions.IloActionUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.part.ViewPart;

/** Lists the open projects with the OPL nature, their run configurations and their file references. */
public class IloProjectsView extends ViewPart {
  public static final String ID = "ilog.odms.ide.ui.projects.ProjectsView";

  private TreeViewer _viewer;
  private IloRunOnServerActionGroup _runOnServerGroup;
  private final IResourceChangeListener _listener = event -> _viewer.getControl().getDisplay().asyncExec(() -> {
    if (!_viewer.getControl().isDisposed())
      _viewer.refresh();
  });

  public TreeViewer getViewer() {
    return _viewer;
  }

  @Override
  public void createPartControl(Composite parent) {
    _viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
    _viewer.setContentProvider(new ITreeContentProvider() {
      public Object[] getElements(Object input) {
        List<IloProjectElement> projects = new ArrayList<IloProjectElement>();
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
          IloProjectElement element = project.getAdapter(IloProjectElement.class);
          if (element != null)
            projects.add(element);
        }
        return projects.toArray();
      }

      public Object[] getChildren(Object element) {
        return ((IloProjectElement) element).getChildren();
      }

      public Object getParent(Object element) {
        return ((IloProjectElement) element).getParent();
      }

      public boolean hasChildren(Object element) {
        return getChildren(element).length > 0;
      }
    });
    _viewer.setLabelProvider(new LabelProvider() {
      public String getText(Object element) {
        return element instanceof IloRunConfig ? IloActionUtil.decorate((IloRunConfig) element) : element.toString();
      }
    });
    _viewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
    getSite().setSelectionProvider(_viewer);

    _runOnServerGroup = new IloRunOnServerActionGroup(this);
    MenuManager menu = new MenuManager();
    menu.setRemoveAllWhenShown(true);
    menu.addMenuListener(manager -> {
      manager.add(new GroupMarker("group.runConfig"));
      _runOnServerGroup.setContext(new ActionContext(_viewer.getSelection()));
      _runOnServerGroup.fillContextMenu(manager);
    });
    _viewer.getControl().setMenu(menu.createContextMenu(_viewer.getControl()));
    ResourcesPlugin.getWorkspace().addResourceChangeListener(_listener);
  }

  @Override
  public void setFocus() {
    _viewer.getControl().setFocus();
  }

  @Override
  public void dispose() {
    ResourcesPlugin.getWorkspace().removeResourceChangeListener(_listener);
    super.dispose();
  }
}
