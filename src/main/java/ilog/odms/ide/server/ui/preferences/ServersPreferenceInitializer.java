package ilog.odms.ide.server.ui.preferences;

import ilog.odms.ide.server.ui.ServerUIPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Class used to initialize Eclipse default preference values.
 */
public class ServersPreferenceInitializer extends AbstractPreferenceInitializer {

	/**
	 * Only fetches the plugin's preference store; no default values are set here.
	 */
	public void initializeDefaultPreferences() {
		ServerUIPlugin.getDefault().getPreferenceStore();
	}


}
