/*
 * Loads the plug-in's user-visible text from a properties bundle into public static String fields,
 * one field per message key. The static initializer hands the class to NLS.initializeMessages,
 * which reads the bundle for the current locale and assigns each field by matching its name to a
 * key. After class loading, callers read the fields directly, and no instance is ever created.
 */
package ilog.odms.ide.server.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Turns off warnings about non-externalized string literals, because the only literal here is the
 * bundle base name, not display text.
 */
@SuppressWarnings("nls")
public class ServerUIMessages extends NLS {
	/**
	 * A base name, not a file path: it resolves to ilog/odms/ide/server/ui/messages.properties on
	 * the class path, plus locale variants such as messages_fr.properties. Renaming or moving that
	 * file needs this constant changed with it.
	 */
	private static final String BUNDLE_NAME = "ilog.odms.ide.server.ui.messages"; //$NON-NLS-1$

	/**
	 * Every field name must match a key in the properties file exactly. Renaming a field without
	 * renaming its key leaves the field without its text. The fields cannot be final, because NLS
	 * assigns them by reflection after the class is loaded.
	 */
	public static String IloServersPreferencePage_title;
	public static String IloServersPreferencePage_add;
	public static String IloServersPreferencePage_addlocal;
	public static String IloServersPreferencePage_remove;
	public static String IloServersPreferencePage_edit;
	public static String IloServersPreferencePage_import;
	public static String IloServersPreferencePage_export;
	public static String IloServersPreferencePage_addTitle;
	public static String IloServersPreferencePage_editTitle;
	public static String IloServersPreferencePage_name;
	public static String IloServersPreferencePage_location;
	public static String IloServersPreferencePage_login;
	public static String IloServersPreferencePage_password;
	public static String IloServersPreferencePage_group;
	public static String IloServersPreferencePage_role;
	public static String IloServersPreferencePage_credentials;
	public static String IloServersPreferencePage_security;
	public static String IloServersPreferencePage_info;
	public static String IloServersPreferencePage_import_warning_title;
	public static String IloServersPreferencePage_import_warning;
	public static String invalid_server_format;
	public static String invalid_server_port;
	public static String invalid_server_address;
	public static String invalid_server_protocol;
	public static String invalid_field;

	/**
	 * Text for the servers view: column headers, duration units and status labels.
	 */
	public static String ServersView_columnStatus;
	public static String ServersView_columnDescription;
	public static String ServersView_columnId;
	public static String ServersView_columnCreated;
	public static String ServersView_columnStarted;
	public static String ServersView_columnEnded;
	public static String ServersView_columnRC;
	public static String ServersView_columnRetries;
	public static String ServersView_columnDuration;
	public static String ServersView_durationHours;
	public static String ServersView_durationMinutes;
	public static String ServersView_durationSeconds;
	public static String ServersView_durationMilliseconds;
	public static String ServersView_statusFailed;
	public static String ServersView_statusAborted;
	public static String ServersView_statusNotStarted;
	public static String ServersView_statusProcessed;
	public static String ServersView_statusProcessedWithObj;
	public static String ServersView_statusProcessedNoObj;
	public static String ServersView_statusProcessedNoSolution;
	public static String ServersView_statusProcessedFeasibleSolution;
	public static String ServersView_statusProcessedRelaxedSolution;
	public static String ServersView_statusUnknown;
	public static String ServersView_statusFetching0;
	public static String ServersView_statusFetching1;
	public static String ServersView_statusFetching2;
	public static String ServersView_statusFetching3;
	public static String ServersView_statusOn;
	public static String ServersView_statusOff;
	public static String ServersView_statusRunning;
	public static String ServersView_statusNoSuchJob;
	public static String ServersView_statusFailedToLogin;

	/**
	 * Text for the run-on-server menu entries and for the message shown when no server is defined.
	 */
	public static String menuDynamicRunOnServer;
	public static String menuDynamicRunAllOnServer;
	public static String menuDynamicRunThisOn;
	public static String menuRunOnServer;
	public static String menuRunOnDefaultServer;
	public static String menuRunOnServer_NoServer;
	public static String menuRun_This_OnServer;
	public static String menuRun_Those_OnServer;
	public static String menuRun_All_OnServer;
	public static String menuRunOnServerRCS;
	public static String menuRunOnServerRCS_NoServer;
	public static String IloRunThisOnServer_no_server_message;
	public static String IloRunThisOnServer_no_server_message_title;

	public static String SelectDefaultServer_label;
	public static String SelectDefaultServer_tooltip;
	public static String AddNewServer_name;
	public static String AddNewServer_tooltip;
	public static String SelectDefaultServer_info;
	public static String server;
	public static String info;
	public static String server_already_exists;

	public static String consoleeditortitle;

	public static String view_refresh;
	public static String view_openconsole;
	public static String view_importresults;
	public static String view_filterresults;
	public static String view_filterdefaultserver;
	public static String view_removeapplication;
	public static String view_clearendedjobs;
	public static String view_refreshjob;
	public static String view_filteruserjobs;
	public static String view_filter_emptyapps;
	public static String view_canceljob;
	public static String view_removejob;

	/**
	 * Text for progress reporting during packaging, deployment and submission to a server.
	 */
	public static String progress_runonserver;
	public static String progress_package;
	public static String progress_createserver;
	public static String progress_deploy;
	public static String progress_undeploy;
	public static String progress_submit;

	public static String ServerSolutionHistoryManager_dlg_title;
	public static String ServerSolutionHistoryManager_dlg_message;
	public static String IloRenameRunConfigParticipant_name;
	public static String IloDeleteRunConfigParticipant_name;
	public static String RenameServerSolutionHistoryChange_name;
	public static String DeleteServerSolutionHistoryChange_name;

	/**
	 * Text for the wizard that imports results from a server, with its page title, messages and
	 * labels.
	 */
	public static String ImportResultsFromServerWizard_title;
	public static String ImportResultsFromServerWizard_unknown_error;
	public static String ImportResultsSelectRunConfigPage_title;
	public static String ImportResultsSelectRunConfigPage_message1;
	public static String ImportResultsSelectRunConfigPage_message2;
	public static String ImportResultsSelectRunConfigPage_message3;
	public static String ImportResultsSelectRunConfigPage_message4;
	public static String ImportResultsSelectRunConfigPage_message5;
	public static String ImportResultsSelectRunConfigPage_message6;
	public static String ImportResultsSelectRunConfigPage_text1;
	public static String ImportResultsSelectRunConfigPage_text2;
	public static String ImportResultsSelectRunConfigPage_text3;
	public static String ImportResultsSelectRunConfigPage_text4;
	public static String ImportResultsSelectRunConfigPage_text5;
	public static String ImportResultsSelectRunConfigPage_text6;

	public static String server_not_reachable;

	static {

		// Runs once, when the class is first loaded, before any field can be read from outside, so
		// callers never see the fields before the bundle has been applied.
		NLS.initializeMessages(BUNDLE_NAME, ServerUIMessages.class);
	}

	/**
	 * Private so that the class can't be instantiated; all its state is static.
	 */
	private ServerUIMessages() {
	}
}
