package ilog.odms.ide.server.ui;

import ilog.odms.ide.internal.ui.ImageDescriptorRegistry;
import ilog.odms.ide.server.ui.core.ServerDescription;
import ilog.odms.ide.server.ui.preferences.ServersPreferencePage;
import ilog.odms.ide.server.ui.views.ServersView;
import ilog.odms.ide.ui.util.IloAbstractUIPlugin;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;

@SuppressWarnings("restriction")
public class ServerUIPlugin extends IloAbstractUIPlugin {

	/**
	 * The plugin id
	 */
	public static final String PLUGIN_ID = "ilog.odms.ide.server.ui"; //$NON-NLS-1$

	/**
	 * The Activator single instance
	 */
	private static ServerUIPlugin _plugin;

	private ImageDescriptorRegistry _fImageDescriptorRegistry;

	/**
	 * Creates the Activator
	 */
	public ServerUIPlugin() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The shared instance exists only between start and stop. getDefault() returns null
		// outside that window, and icon loading in ServerUIImages depends on it.
		_plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// The shared instance is cleared before the superclass shuts down, so callers stop
		// receiving a plugin that is being torn down.
		_plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static ServerUIPlugin getDefault() {
		return _plugin;
	}

	/**
	 * Returns an ImageDescriptor for the given path (relative to this plugin)
	 * 
	 * @param path
	 * @return ImageDescriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * @return the image descriptor registry of the shared instance
	 */
	protected static ImageDescriptorRegistry getImageDescriptorRegistry() {
		return getDefault().internalGetImageDescriptorRegistry();

	}

	/**
	 * Get the image (unique) corresponding to a specified image descriptor.
	 */
	public static Image getImage(ImageDescriptor image) {
		return getImageDescriptorRegistry().get(image);
	}

	/**
	 * @return the image descriptor registry, created on first use
	 */
	private synchronized ImageDescriptorRegistry internalGetImageDescriptorRegistry() {
		// The registry is created lazily under the instance lock, so concurrent first calls share
		// a single registry.
		if (_fImageDescriptorRegistry == null) {
			_fImageDescriptorRegistry = new ImageDescriptorRegistry();
		}
		return _fImageDescriptorRegistry;
	}

	/**
	 * This method returns the list of servers that are defined in the plugin.
	 * 
	 * @return
	 *         The list of servers.
	 */
	public ServerDescription[] getServers() {
		// Reads the preference store on every call and returns a new array each time, so edits to
		// the array are not persisted.
		return ServerDescription.getServers(getPreferenceStore()).toArray(new ServerDescription[0]);
	}

	/**
	 * @return the server marked as default, or <code>null</code> if there is none
	 */
	public ServerDescription getDefaultServer() {
		// If several servers are marked default, the last one in store order wins. An empty list
		// gives null.
		ServerDescription def = null;
		ServerDescription[] descs = getServers();
		if (descs.length > 0) {
			for (int i = 0; i < descs.length; i++) {
				if (descs[i].isDefault()) {
					def = descs[i];
				}
			}
			return def;
		}
		else {
			return null;
		}
	}

	public String getPreferenceKey() {
		return "oplServers"; //$NON-NLS-1$
	}

	/**
	 * This method sets a default server, using the server names
	 * @param serverName
	 */
	public void setDefaultServer(String serverName) {
		List<ServerDescription> servers = ServerDescription.getServers(getPreferenceStore());
		Iterator<ServerDescription> it = servers.iterator();
		while (it.hasNext()) {
			ServerDescription server = it.next();
			// After this loop at most one server is default. An unknown name clears the default
			// from every server. A server with a null name would throw here.
			server.setDefault(server.getName().equals(serverName));
		}
		// The changed flags only take effect once the list is written back under
		// getPreferenceKey().
		ServersPreferencePage.saveServers(getPreferenceStore(), getPreferenceKey(), servers);
	}

	/**
	 * Get an arbitrary view instance
	 * 
	 * @param viewId
	 * @return
	 *  		IViewPart
	 */
	public IViewPart getAnyView(final String viewId) {
		// If window is known then return view from it
		IWorkbenchWindow w = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (w != null) {
			IWorkbenchPage ap = w.getActivePage();
			if (ap != null)
				return ap.findView(viewId);
		}

		// If that fails then try again in syncExec if we aren't already on the UI thread,
		// otherwise give up.
		if (Display.getCurrent() != null)
			return null;

		// Otherwise find it in syncExec blocking calling thread
		final IViewPart[] result = new IViewPart[1];
		// The nested call runs on the UI thread, where Display.getCurrent() is non-null. The
		// recursion therefore stops after one level. The calling thread blocks until that call
		// returns.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				result[0] = getAnyView(viewId);
			}
		});
		return result[0];
	}

	/**
	 * This method returns the {@link ServersView}
	 * 
	 * @return
	 *  		ServersView
	 */
	public ServersView getServersConsoleView() {
		// Throws ClassCastException if a view with this id is not a ServersView. The result is
		// null when the view is not open.
		return (ServersView) getAnyView("ilog.odms.ide.server.ui.ServersView"); //$NON-NLS-1$
	}

}
