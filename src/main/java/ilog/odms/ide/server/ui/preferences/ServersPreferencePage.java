/*
 * Runs a preference page that keeps a list of server descriptions in a checkbox table, where the
 * single checked row marks the default server. The page loads a working list in init and binds the
 * viewer to that same list object in createContents. Each button handler changes the list in
 * place, then refreshes the viewer and recomputes which buttons are enabled. The preference store
 * is written only in performOk, as one semicolon-joined string. XML import and export through
 * dom4j read and write the same fields, and openServersPreferencePage can show the page in its own
 * dialog.
 */
package ilog.odms.ide.server.ui.preferences;

import ilog.odms.ide.server.ui.ServerUIMessages;
import ilog.odms.ide.server.ui.ServerUIPlugin;
import ilog.odms.ide.server.ui.core.ServerDescription;
import ilog.odms.ide.ui.IloUIPlugin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ServersPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Table widget behind _serversViewer; it is created with check boxes, so each row carries the
	 * default flag.
	 */
	private Table		       _table;
	private CheckboxTableViewer	_serversViewer;
	private Button			   _removeButton;
	private Button			   _addLocal;
	private Button			   _editButton;
	private Button			   _exportButton;
	/**
	 * Working copy of the servers and the viewer's input object. Handlers mutate it in place
	 * rather than reassign it, so the viewer keeps seeing the current entries.
	 */
	private List<ServerDescription>	_servers		= new ArrayList<ServerDescription>();

	public ServersPreferencePage() {
		// The plugin store serves two purposes: init reads the list from it and performOk writes
		// the list back to it.
		setPreferenceStore(ServerUIPlugin.getDefault().getPreferenceStore());
		setTitle(ServerUIMessages.IloServersPreferencePage_title);
		setDescription(ServerUIMessages.IloServersPreferencePage_info);
	}

	public void init(IWorkbench workbench) {
		// Without Defaults and Apply, OK is the only action that persists changes, through
		// performOk.
		noDefaultAndApplyButton();
		// Replaces the list reference, so this must run before createContents hands the list to
		// the viewer as input.
		_servers = ServerDescription.getServers(getPreferenceStore());
	}
	
	
	/**
	 * Puts ";" between entries with none after the last, so servers A, B, C are stored as "A;B;C"
	 * and an empty list is stored as an empty string.
	 */
	public static void saveServers(IPreferenceStore store, String preferenceKey, List<ServerDescription> servers) {
		StringBuilder builder = new StringBuilder();
		int numServers = servers.size();
		for (int idx = 0; idx < numServers; idx++) {
			String str = servers.get(idx).getPreferenceString();
			builder.append(str);
			if (idx < numServers - 1) {
				builder.append(";");
			}
		}
		store.setValue(preferenceKey, builder.toString());
	}

	/**
	 * SWT.WRAP together with widthHint makes the text wrap at wrapwidth pixels, and the label
	 * spans hspan grid columns.
	 */
	public static Label createWrapLabel(Composite parent, String text, int hspan, int wrapwidth) {
		Label label = new Label(parent, SWT.WRAP);
		label.setFont(parent.getFont());
		label.setText(text);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = hspan;
		gridData.widthHint = wrapwidth;
		label.setLayoutData(gridData);
		return label;
	}

	/**
	 * When the parent uses a GridLayout, the spacer spans all of its columns so it takes a row
	 * alone; otherwise the span keeps its default of one. heightHint is set straight from
	 * numlines.
	 */
	public static void createVerticalSpacer(Composite parent, int numlines) {
		Label spacer = new Label(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		Layout layout = parent.getLayout();
		if (layout instanceof GridLayout) {
			gridData.horizontalSpan = ((GridLayout) parent.getLayout()).numColumns;
		}
		gridData.heightHint = numlines;
		spacer.setLayoutData(gridData);
	}
	
	protected Control createContents(Composite parent) {
		GridLayout topLayout = new GridLayout();
		topLayout.numColumns = 1;
		topLayout.marginHeight = 0;
		topLayout.marginWidth = 0;
		parent.setLayout(topLayout);
		// Runs after parent.setLayout, so the spacer reads numColumns 1 from the new layout.
		createVerticalSpacer(parent, 1);

		Composite composite = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gridData);
		GridLayout layout = new GridLayout();
		// Two columns hold the table on the left and the button bar on the right.
		layout.numColumns = 2;
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		composite.setLayout(layout);

		// MULTI allows several rows to be removed at once, and CHECK gives each row the box used
		// to pick the default.
		_table = new Table(composite, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL);
		_serversViewer = new CheckboxTableViewer(_table);
		_serversViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				validateButtons();
			}
		});
		// Check marks are derived from isDefault on every refresh, so they always mirror the model
		// rather than the viewer's own state.
		_serversViewer.setCheckStateProvider(new ICheckStateProvider() {

			public boolean isChecked(Object element) {
				ServerDescription desc = (ServerDescription) element;
				return desc.isDefault();
			}

			public boolean isGrayed(Object element) {
				return false;
			}
		});
		// Checking or unchecking any row makes that row the default. Unchecking the current
		// default therefore shows it checked again after the refresh.
		_serversViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				ServerDescription desc = (ServerDescription) event.getElement();
				setNewDefault(desc);
			}
		});
		// Sorts only the display, case-insensitively by name ("alpha" before "Beta"). Saving and
		// export still follow list order.
		_serversViewer.setComparator(new ViewerComparator() {

			public int compare(Viewer viewer, Object e1, Object e2) {
				ServerDescription desc1 = (ServerDescription) e1;
				ServerDescription desc2 = (ServerDescription) e2;
				return desc1.getName().compareToIgnoreCase(desc2.getName());
			}
		});
		// The three columns must exist before setInput fills the rows.
		setTableColumns();
		_serversViewer.setContentProvider(new ServerContentProvider());
		_serversViewer.setLabelProvider(new ServerLabelProvider());			
		_serversViewer.setInput(_servers);		
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		_table.setLayoutData(data);

		Composite verticalButtonBar = createVerticalButtonBar(composite);
		data = new GridData(SWT.FILL, SWT.FILL, false, false);
		data.verticalAlignment = SWT.TOP;
		data.verticalIndent = 0;
		verticalButtonBar.setLayoutData(data);
		// Both calls touch buttons that are only created by createVerticalButtonBar above, so they
		// must come after it.
		validateButtons();
		settingsChanged();
		return composite;
	}

	public Object[] getSelectedElements() {
		// Returns the selected ServerDescription objects, or an empty array when nothing is
		// selected.
		return ((IStructuredSelection) _serversViewer.getSelection()).toArray();
	}

	protected void validateButtons() {
		Object[] elements = getSelectedElements();
		// Remove needs at least one selected row, edit exactly one. Add-local is disabled once an
		// entry named exactly "Localhost" exists, because contains compares names
		// case-sensitively.
		_removeButton.setEnabled(elements.length > 0);
		_editButton.setEnabled(elements.length == 1);
		_addLocal.setEnabled(!contains("Localhost"));
	}

	private void setNewDefault(ServerDescription desc) {
		int numServers = _servers.size();
		for (int idx = 0; idx < numServers; idx++) {
			ServerDescription curr = _servers.get(idx);
			// Compares by identity, so only the given object is flagged and every other entry is
			// cleared. An object that is not in the list would leave no default.
			curr.setDefault(curr == desc);
		}		
		_serversViewer.refresh();			
	}

	/**
	 * Called after an add or a removal: an empty list is left alone. A single remaining entry, or
	 * a removal that took the default, promotes the first entry in list order, not display order.
	 * For example, removing default A from [A, B, C] makes B the default.
	 */
	private void checkNewDefault(boolean wasDefault) {
		int size = _servers.size();
		if (size == 0) {
			return;
		}
		if (size == 1 || wasDefault) {
			_servers.get(0).setDefault(true);
		}
	}

	private void setTableColumns() {
		_table.setHeaderVisible(true);

		String columnHeaders[] = { ServerUIMessages.IloServersPreferencePage_name,
				ServerUIMessages.IloServersPreferencePage_location, ServerUIMessages.IloServersPreferencePage_login };
		// Widths are in average characters, converted to pixels for the current font; for example,
		// the name column is 20 characters wide.
		int columnsWidths[] = { 20, 30, 15 };
		for (int i = 0; i < columnHeaders.length; i++) {
			TableColumn tc = new TableColumn(_table, SWT.NONE, i);
			tc.setResizable(true);
			tc.setText(columnHeaders[i]);
			tc.setWidth(convertWidthInCharsToPixels(columnsWidths[i]));
		}
	}	
	
	private Composite createVerticalButtonBar(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		// Sets the font that the later DLU conversions are measured against.
		initializeDialogUnits(composite);

		// create a layout with spacing and margins appropriate for the font
		// size.
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 5;
		layout.marginHeight = 0;
		layout
				.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		layout
				.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		composite.setLayout(layout);
		createVerticalButtons(composite);

		return composite;
	}

	/*
	 * Fill in all the vertical buttons
	 */
	private void createVerticalButtons(Composite parent) {
		// Buttons appear top to bottom in creation order. Every call with defaultButton true
		// replaces the shell's default button, so the last such call, export, ends up as the
		// default.
		Button addButton = createVerticalButton(parent, ServerUIMessages.IloServersPreferencePage_add, true);
		addButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				addServer();
			}
		});

		_addLocal = createVerticalButton(parent, ServerUIMessages.IloServersPreferencePage_addlocal, true);
		_addLocal.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				addLocalServer();
			}
		});

		_removeButton = createVerticalButton(parent, ServerUIMessages.IloServersPreferencePage_remove, false);
		_removeButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				removeServers();
			}
		});

		_editButton = createVerticalButton(parent, ServerUIMessages.IloServersPreferencePage_edit, false);
		_editButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				editServer();
			}
		});

		Button importButton = createVerticalButton(parent, ServerUIMessages.IloServersPreferencePage_import,
				true);
		importButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				importServers();
			}
		});

		_exportButton = createVerticalButton(parent, ServerUIMessages.IloServersPreferencePage_export, true);
		_exportButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				exportServers();
			}
		});
	}

	/**
	 * Shared by the import and export file dialogs. The first pattern is the initial filter.
	 */
	private static final String FILTER_EXTS[] = { "*.xml", "*.*" };

	/**
	 * Writes one <server> element per list entry under a <servers> root, in list order. Name and
	 * location are always written; login, password and group only when non-null. A cancelled
	 * dialog gives a null filename and nothing is written.
	 */
	protected void exportServers() {
		try {
			FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);		
			dialog.setText(ServerUIMessages.IloServersPreferencePage_export);
			dialog.setFilterExtensions(FILTER_EXTS);
			String filename = dialog.open();
			if (filename != null) {
				Document document = DocumentHelper.createDocument();
				Element root = document.addElement("servers");
				int numServers = _servers.size();
				for (int idx=0; idx < numServers; idx++) {
					ServerDescription desc = _servers.get(idx);
					Element server = root.addElement("server");
					server.addAttribute("name", desc.getName());
					server.addAttribute("location", desc.getLocation());
					if (desc.isDefault()) {
						// Written only when the entry is the default; import reads a missing
						// attribute as false.
						server.addAttribute("default", "true");
					}
					if (desc.getLogin() != null) {
						server.addAttribute("login", desc.getLogin());
					}
					if (desc.getPassword() != null) {
						// The password is written in the form returned by
						// ServerDescription.encode; import reverses this with decode.
						server.addAttribute("password", ServerDescription.encode(desc.getPassword()));
					}
					if (desc.getGroup() != null) {
						server.addAttribute("group", desc.getGroup());
					}
				}
				OutputFormat format = OutputFormat.createPrettyPrint();
				// The document is serialized to memory first and then its bytes are written as they
				// are, in the encoding named in the XML header.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				XMLWriter writer = new XMLWriter(out, format);
				writer.write(document);
				// try-with-resources closes the file even when the write fails, and IOExceptions
				// go to the error dialog handler.
				try (FileOutputStream fwriter = new FileOutputStream(filename)) {
					out.writeTo(fwriter);
				}
			}
		} catch (IOException e) {
			IloUIPlugin.getPlugin().getErrorDialogStatusHandler().handleError(e);
		}		
	}

	/**
	 * Replaces the whole list instead of merging into it. Declining the confirmation or cancelling
	 * the file dialog leaves everything unchanged.
	 */
	protected void importServers() {
		if (!MessageDialog.openConfirm(getShell(), ServerUIMessages.IloServersPreferencePage_import_warning_title,
											   ServerUIMessages.IloServersPreferencePage_import_warning)) {
			return;
		}
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		dialog.setText(ServerUIMessages.IloServersPreferencePage_import);
		dialog.setFilterExtensions(FILTER_EXTS);
		String filename = dialog.open();
		if (filename != null) {
			try {
				SAXReader reader = new SAXReader();
				// do not resolve external entities or DTDs from the imported file
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				Document document;
				// The stream is closed as soon as parsing ends, before the elements are read.
				try (FileInputStream input = new FileInputStream(filename)) {
					document = reader.read(input);
				}
				// The list is cleared once the file is parsed, so a file that does not parse leaves
				// the page's servers as they were.
				_servers.clear();
				Element root = document.getRootElement();
				// Every child of the root is read whatever its element name. A missing name or
				// location attribute is passed on as null.
				for (Iterator iterator = root.elementIterator(); iterator.hasNext();) {
					Element server = (Element) iterator.next();
					String alias = server.attributeValue("name");
					String location = server.attributeValue("location");
					String def = server.attributeValue("default");
					// Only the exact lowercase value "true" marks an entry as default.
					boolean isDefault = (def != null) && "true".equals(def);
					ServerDescription desc = new ServerDescription(alias, location, isDefault);
					String login = server.attributeValue("login");
					if (login != null) {
						desc.setLogin(login);
					}
					String password = server.attributeValue("password");
					if (password != null) {
						desc.setPassword(ServerDescription.decode(password));
					}
					String group = server.attributeValue("group");
					if (group != null) {
						desc.setGroup(group);
					}
					_servers.add(desc);
				}
			} catch (DocumentException e) {				
				IloUIPlugin.getPlugin().getLogStatusHandler().handleError(e);
			} catch (Exception e) {
				IloUIPlugin.getPlugin().getLogStatusHandler().handleError(e);
			}
			// The viewer is refreshed and the buttons re-evaluated even after an error, so
			// the table always matches whatever _servers now holds.
			_serversViewer.refresh();
			validateButtons();
			settingsChanged();		
		}
	}

	boolean contains(String server) {
		// Exact, case-sensitive match on the name; both validateButtons and addServer's duplicate
		// check rely on it.
		for (Iterator iterator = _servers.iterator(); iterator.hasNext();) {
			ServerDescription desc = (ServerDescription) iterator.next();
			if (desc.getName().equals(server)) {
				return true;
			}
		}
		return false;
	}

	void addLocalServer() {
		// Adds a fixed entry named "Localhost" with a preset location, login and password. It
		// becomes default only if it is the sole entry, through checkNewDefault(false).
		ServerDescription desc = new ServerDescription("Localhost", "https://localhost:8080/odme", false);
		desc.setLogin("user");
		desc.setPassword("password");
		_servers.add(desc);
		checkNewDefault(false);
		_serversViewer.refresh();
		// Disables the add-local button now that the "Localhost" name exists.
		validateButtons();
		settingsChanged();
	}

	/**
	 * The dialog gets this page, false and null; the edit path passes true and the current name
	 * instead.
	 */
	void addServer() {		
		AddServerDialog dialog = new AddServerDialog(getShell(), this, false, null);
		dialog.setTitle(ServerUIMessages.IloServersPreferencePage_addTitle);
		if (dialog.open() == IDialogConstants.OK_ID) {
			ServerDescription desc = new ServerDescription(dialog.getName(), dialog.getLocation(), false);
			String login = dialog.getLogin();
			if (login != null) {
				desc.setLogin(login);
			}
			String password = dialog.getPassword();
			if (password != null) {
				desc.setPassword(dialog.getPassword());
			}
			// The first server added to an empty list becomes the default. No duplicate is
			// possible in that case, so setting the flag before the check is harmless.
			if (_servers.isEmpty()) {
				desc.setDefault(true);
			}
			// A name already in the list is rejected with a message, and the list stays unchanged.
			if (!contains(desc.getName())) {
				_servers.add(desc);
				_serversViewer.refresh();			
				validateButtons();
			} else {
				MessageDialog.openInformation(getShell(), ServerUIMessages.info, ServerUIMessages.server_already_exists);
			}			
		}
		// Runs even when the dialog is cancelled; it only re-evaluates the export button.
		settingsChanged();
	}

	protected void editServer() {
		Object[] selected = getSelectedElements();
		if (selected.length != 1) {
			return;
		}
		final ServerDescription description = (ServerDescription) selected[0];
		// The anonymous subclass fills the dialog from the selected entry, showing null values as
		// empty text.
		AddServerDialog dialog = new AddServerDialog(getShell(), this, true, description.getName()) {
			protected String getInitialNameText() {
				return description.getName();
			}

			protected String getInitialLocationText() {
				return description.getLocation();
			}

			protected String getInitialLoginText() {
				return (description.getLogin() != null) ? description.getLogin() : ""; //$NON-NLS-1$
			}

			protected String getInitialPasswordText() {
				return (description.getPassword() != null) ? description.getPassword() : ""; //$NON-NLS-1$
			}

			protected String getInitialGroupText() {
				return (description.getGroup() != null) ? description.getGroup() : ""; //$NON-NLS-1$
			}			
		};
		dialog.setTitle(ServerUIMessages.IloServersPreferencePage_editTitle);

		if (dialog.open() == IDialogConstants.OK_ID) {
			// The entry is modified in place, so refreshing is enough for the viewer to re-sort
			// and relabel it.
			description.setName(dialog.getName());
			description.setLocation(dialog.getLocation());
			String login = dialog.getLogin();
			// A null login or password from the dialog keeps the entry's previous value.
			if (login != null) {
				description.setLogin(login);
			}
			String password = dialog.getPassword();
			if (password != null) {
				description.setPassword(dialog.getPassword());
			}
			_serversViewer.refresh();			
			validateButtons();
			settingsChanged();
		}
	}

	/**
	 * Only export depends on the list size, and it is enabled whenever at least one server exists.
	 */
	protected void settingsChanged() {
		int numServers = _servers.size();
		_exportButton.setEnabled(numServers > 0);
	}

	protected void removeServers() {
		Object[] selected = getSelectedElements();
		if (selected.length <= 0) {
			return;
		}						
		List<ServerDescription> toBeRemove = new ArrayList<ServerDescription>();
		boolean wasDefault = false;
		// Records whether any selected entry was the default so checkNewDefault can promote a
		// replacement after removal.
		for (int i = 0; i < selected.length; i++) {			
			ServerDescription description = (ServerDescription) selected[i];
			if (description.isDefault()) {
				wasDefault = true;
			}
			toBeRemove.add(description);
		}
		// Removes every selected entry in one pass; the default is then repaired before
		// refreshing.
		_servers.removeAll(toBeRemove);
		checkNewDefault(wasDefault);
		_serversViewer.refresh();
		settingsChanged();
	}

	/**
	 * The tooltip repeats the label. defaultButton true makes this button the shell default,
	 * replacing any earlier one.
	 */
	private Button createVerticalButton(Composite parent, String label,
			boolean defaultButton) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		GridData data = setVerticalButtonLayoutData(button);
		data.horizontalAlignment = GridData.FILL;
		button.setToolTipText(label);
		if (defaultButton) {
			Shell shell = parent.getShell();
			if (shell != null) {
				shell.setDefaultButton(button);
			}
		}
		return button;
	}

	private GridData setVerticalButtonLayoutData(Button button) {
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		Point minSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		// Uses the larger of the standard button width and the button's natural width, so long
		// labels are never clipped.
		data.widthHint = Math.max(widthHint, minSize.x);
		button.setLayoutData(data);
		return data;
	}	
	
	public String getPreferenceKey() {
		// Key under which performOk stores the joined server string.
		return "oplServers";
	}


	public boolean performOk() {
		// Saving happens before super.performOk, which then lets the page close.
		saveServers(getPreferenceStore(), getPreferenceKey(), _servers);
		return super.performOk();
	}
	
	/**
	 * Shows this page alone in a PreferenceDialog under a single node with id "1". init is called
	 * explicitly because the page is built outside the workbench preference registry.
	 */
	public static void openServersPreferencePage(Shell shell) {
		IWorkbenchPreferencePage page = new ServersPreferencePage();
		page.init(IloUIPlugin.getActiveWorkbenchWindow().getWorkbench());
		PreferenceManager mgr = new PreferenceManager();
		IPreferenceNode node = new PreferenceNode("1", page); //$NON-NLS-1$
		mgr.addToRoot(node);
		PreferenceDialog dialog = new PreferenceDialog(shell, mgr);
		dialog.create();
		dialog.open();
	}
}
