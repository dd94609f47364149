/*
 * Wizard page that shows the job's application, id, run configuration and project as read-only
 * fields and lets the user enter the destination project name and location. Each edit of the name
 * field updates the location area and runs validatePage. That method checks the named project in
 * order (named, exists, open, has the OPL nature, already holds the job's run configuration) and
 * stores the matching status code in the owning wizard, which performFinish then acts on. The
 * location area reports its own path problems back through getErrorReporter, which runs validation
 * again only when there is no path error. The page reads the job through getWizard, so its wizard
 * must be an ImportResultsFromServerWizard.
 */
package ilog.odms.ide.server.ui.wizards;

import ilog.odms.ide.core.IloOplProject;
import ilog.odms.ide.core.IloProjectElement;
import ilog.odms.ide.core.IloProjectModelException;
import ilog.odms.ide.core.IloRunConfig;
import ilog.odms.ide.server.ui.ServerUIMessages;
import ilog.odms.ide.server.ui.core.ServerJob;
import org.eclipse.ui.internal.ide.dialogs.ProjectContentsLocationArea;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("restriction")
public class ImportResultsSelectRunConfigPage extends WizardPage {

	private static final int SIZING_TEXT_FIELD_WIDTH = 250;

	/**
	 * Null until createProjectNameGroup runs, and getProjectNameFieldValue returns "" while it is
	 * null.
	 */
	private Text _projectNameField;

	/**
	 * Trimmed name placed into the field when it is created, and createContents overwrites it with
	 * the job project's name.
	 */
	private String _initialProjectFieldValue;

	/**
	 * Area for the user to specify where to copy the project's source code
	 */
	private ProjectContentsLocationArea _locationArea;

	/**
	 * Runs on every edit of the name field, so page completion always follows the latest
	 * validatePage result.
	 */
	private Listener _nameModifyListener = new Listener() {
		public void handleEvent(Event e) {
			setLocationForSelection();
			boolean valid = validatePage();
			setPageComplete(valid);
		}
	};

	protected ImportResultsSelectRunConfigPage() {
		super("select_run_config_page"); //$NON-NLS-1$
		setTitle(ServerUIMessages.ImportResultsSelectRunConfigPage_title);
	}

	private IProject getJobProject() {
		return ((ImportResultsFromServerWizard) getWizard()).getJobProject();
	}

	/**
	 * Unlike getJobProject, this returns the whole trimmed "project" value rather than its last
	 * segment, and "" when that value is null.
	 */
	private String getJobProjectName() {
		String project = ((ImportResultsFromServerWizard) getWizard()).getJob()
				.getField("project").getStringValue(); //$NON-NLS-1$
		if (project != null)
			return project.trim();
		return ""; //$NON-NLS-1$
	}

	/**
	 * An empty trimmed name gives null, which validatePage treats as "nothing chosen". Any other
	 * name gives a handle whether or not the project exists.
	 */
	public IProject getDestinationProject() {
		if (getDestinationProjectName().length() == 0)
			return null;

		return ResourcesPlugin.getWorkspace().getRoot()
				.getProject(getDestinationProjectName());
	}

	private ServerJob getJob() {
		return ((ImportResultsFromServerWizard) getWizard()).getJob();
	}

	/**
	 * Passes the current project name to the location area.
	 */
	void setLocationForSelection() {
		_locationArea.updateProjectName(getProjectNameFieldValue());
	}

	/**
	 * Returns the value of the project name field with leading and trailing
	 * spaces removed.
	 * 
	 * @return the project name in the field
	 */
	private String getProjectNameFieldValue() {
		if (_projectNameField == null) {
			return ""; //$NON-NLS-1$
		}

		return _projectNameField.getText().trim();
	}

	/**
	 * Sets the initial project name of this page. Leading and trailing spaces
	 * in the name are ignored. If the location area already exists, it is
	 * updated with the name.
	 * 
	 * @param name
	 *            initial project name for this page
	 */
	public void setInitialProjectName(String name) {
		// The location area is updated only for a non-null name and only once the area has been
		// built.
		if (name == null) {
			_initialProjectFieldValue = null;
		} else {
			_initialProjectFieldValue = name.trim();
			if (_locationArea != null) {
				_locationArea.updateProjectName(name.trim());
			}
		}
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setFont(parent.getFont());

		initializeDialogUnits(parent);

		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL
				| GridData.VERTICAL_ALIGN_FILL
				| GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));

		createContents(composite);

		// Validating before setControl makes the initial Finish state reflect the name filled in
		// from the job.
		setPageComplete(validatePage());

		setControl(composite);
	}

	/**
	 * Each check relies on the earlier ones having passed, and every return also sets the wizard's
	 * status. For example, a missing project returns true with
	 * STATUS_CREATE_PROJECT_BEFORE_IMPORT, while a closed project returns false with STATUS_ERROR.
	 */
	protected boolean validatePage() {
		// An error shown for an earlier name no longer holds.
		setErrorMessage(null);

		// verify the project has been chosen
		if (getDestinationProject() == null)
		{
			// An empty name only shows an information hint, but the page stays incomplete and the
			// status is error.
			setMessage(
					ServerUIMessages.ImportResultsSelectRunConfigPage_message1,
					IMessageProvider.INFORMATION);
			((ImportResultsFromServerWizard)getWizard()).setStatus(ImportResultsFromServerWizard.STATUS_ERROR);
			return false;
		}
		else if (!getDestinationProject().exists())
		{
			// A missing project is allowed: the page is complete and finishing creates the project
			// and then adds the run configuration.
			String msg = NLS.bind(
					ServerUIMessages.ImportResultsSelectRunConfigPage_message2,
					getDestinationProject().getName());
			setMessage(msg,
					IMessageProvider.WARNING);
			((ImportResultsFromServerWizard)getWizard()).setStatus(ImportResultsFromServerWizard.STATUS_CREATE_PROJECT_BEFORE_IMPORT);
			return true;
		}
		else if (!getDestinationProject().isOpen())
		{
			String msg = NLS.bind(
					ServerUIMessages.ImportResultsSelectRunConfigPage_message3,
					getDestinationProject().getName());
			// A closed project can't be checked for a run configuration, so the page stays
			// incomplete until another name is entered.
			setErrorMessage(msg);
			((ImportResultsFromServerWizard)getWizard()).setStatus(ImportResultsFromServerWizard.STATUS_ERROR);
			return false;
		}

		try
		{
			// Only projects with this nature are accepted, and a failure reading natures is
			// treated as an error too.
			if (!getDestinationProject().hasNature("ilog.odms.ide.core.opl.project.nature")) //$NON-NLS-1$
			{
				String msg = NLS.bind(
					ServerUIMessages.ImportResultsSelectRunConfigPage_message4,
					getDestinationProject().getName());
				setErrorMessage(msg);
				((ImportResultsFromServerWizard)getWizard()).setStatus(ImportResultsFromServerWizard.STATUS_ERROR);
				return false;
			}
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
			((ImportResultsFromServerWizard)getWizard()).setStatus(ImportResultsFromServerWizard.STATUS_ERROR);
			return false;
		}
		
		// now check the run configuration with the selected name
		// At this point the project exists, is open and has the OPL nature, so the adapter is
		// cast to IloOplProject.
		IloOplProject project = (IloOplProject) getDestinationProject().getAdapter(IloProjectElement.class);
		IloRunConfig rc = null;
		try {
			// Looks up the job's run configuration by name. If it is missing, the page is still
			// complete but the wizard must add it first. If it is found, results import directly
			// with STATUS_IMPORT.
			rc = project.getRunConfig(getJob().getField("runconfig").getStringValue());
			if (rc == null)
			{
				String msg = NLS
				.bind(
					ServerUIMessages.ImportResultsSelectRunConfigPage_message5,
					getJob().getField("runconfig").getStringValue(), getDestinationProject().getName());
				setMessage(msg,IMessageProvider.WARNING);
				((ImportResultsFromServerWizard)getWizard()).setStatus(ImportResultsFromServerWizard.STATUS_ADD_RUN_CONFIG_BEFORE_IMPORT);
				return true;
			}
			String msg = NLS
					.bind(
						ServerUIMessages.ImportResultsSelectRunConfigPage_message6,
						getJob().getField("runconfig").getStringValue(), getDestinationProject().getName());
					setMessage(msg,IMessageProvider.INFORMATION);
					((ImportResultsFromServerWizard)getWizard()).setStatus(ImportResultsFromServerWizard.STATUS_IMPORT);
			return true;
		} catch (IloProjectModelException e) {
			setErrorMessage(e.getMessage());
			((ImportResultsFromServerWizard)getWizard()).setStatus(ImportResultsFromServerWizard.STATUS_ERROR);
			return false;
		}
	}

	/**
	 * Creates the individual controls/widgets that comprise this wizard page.
	 * 
	 * @param parent
	 *            the parent composite in which to create these widgets
	 */
	private final void createContents(Composite parent) {
		Group detailsGroup = new Group(parent, SWT.NONE);
		GridLayout propertiesLayout = new GridLayout();
		propertiesLayout.numColumns = 2;
		detailsGroup.setLayout(propertiesLayout);
		detailsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		detailsGroup
				.setText(ServerUIMessages.ImportResultsSelectRunConfigPage_text1);

		Label appLabel = new Label(detailsGroup, SWT.NONE);
		appLabel.setText(ServerUIMessages.ImportResultsSelectRunConfigPage_text2);
		appLabel.setFont(parent.getFont());

		Text appField = new Text(detailsGroup, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		appField.setLayoutData(data);
		appField.setFont(parent.getFont());
		appField.setEditable(false);
		appField.setText(((ImportResultsFromServerWizard) getWizard()).getJob().getApplication().getName());

		Label jobLabel = new Label(detailsGroup, SWT.NONE);
		jobLabel.setText(ServerUIMessages.ImportResultsSelectRunConfigPage_text3);
		jobLabel.setFont(parent.getFont());

		Text jobField = new Text(detailsGroup, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		jobField.setLayoutData(data);
		jobField.setFont(parent.getFont());
		jobField.setEditable(false);
		jobField.setText(((ImportResultsFromServerWizard) getWizard()).getJob().getField("id").getStringValue()); //$NON-NLS-1$

		Label rcLabel = new Label(detailsGroup, SWT.NONE);
		rcLabel.setText(ServerUIMessages.ImportResultsSelectRunConfigPage_text4);
		rcLabel.setFont(parent.getFont());

		Text rcField = new Text(detailsGroup, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		rcField.setLayoutData(data);
		rcField.setFont(parent.getFont());
		rcField.setEditable(false);
		rcField.setText(((ImportResultsFromServerWizard) getWizard()).getJob().getField("runconfig").getStringValue()); //$NON-NLS-1$

		Label jobProjectLabel = new Label(detailsGroup, SWT.NONE);
		jobProjectLabel.setText(ServerUIMessages.ImportResultsSelectRunConfigPage_text5);
		jobProjectLabel.setFont(parent.getFont());

		Text jobProjectField = new Text(detailsGroup, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		jobProjectField.setLayoutData(data);
		jobProjectField.setFont(parent.getFont());
		jobProjectField.setEditable(false);
		jobProjectField.setText(getJobProjectName());

		Group destinationGroup = new Group(parent, SWT.NONE);
		propertiesLayout = new GridLayout();
		destinationGroup.setLayout(propertiesLayout);
		destinationGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		destinationGroup
				.setText(ServerUIMessages.ImportResultsSelectRunConfigPage_text6);

		// The name field starts with the job project's name (the last path segment), replacing any
		// value set earlier through setInitialProjectName.
		_initialProjectFieldValue = getJobProject() != null ? getJobProject()
				.getName() : null;

		// project specification group
		createProjectNameGroup(destinationGroup);

		Composite composite = new Composite(destinationGroup, SWT.NONE);
		propertiesLayout = new GridLayout();
		composite.setLayout(propertiesLayout);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		data.horizontalSpan = 2;
		composite.setLayoutData(data);

		// location specification group

		if (getJobProject() != null && getJobProject().exists()) {
			_locationArea = new ProjectContentsLocationArea(
					getErrorReporter(), composite, getJobProject());
		} else {
			_locationArea = new ProjectContentsLocationArea(
					getErrorReporter(), composite);
			if (getJobProject() != null) {
				_locationArea.updateProjectName(getJobProject().getName());
			}
		}

		composite = new Composite(destinationGroup, SWT.NONE);
		propertiesLayout = new GridLayout();
		propertiesLayout.numColumns = 2;
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		composite.setLayout(propertiesLayout);
		composite.setLayoutData(data);

		Label rcDestLabel = new Label(composite, SWT.NONE);
		rcDestLabel.setText(ServerUIMessages.ImportResultsSelectRunConfigPage_text4);
		rcDestLabel.setFont(parent.getFont());

		Text rcDestField = new Text(composite, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		rcDestField.setLayoutData(data);
		rcDestField.setFont(parent.getFont());
		rcDestField.setEditable(false);
		rcDestField.setText(getJob().getField("runconfig").getStringValue()); //$NON-NLS-1$
	}

	/**
	 * Creates the project name specification controls.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	private final void createProjectNameGroup(Composite parent) {
		// project specification group
		Composite projectGroup = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		projectGroup.setLayout(layout);
		projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// new project label
		Label projectLabel = new Label(projectGroup, SWT.NONE);
		projectLabel
				.setText(ServerUIMessages.ImportResultsSelectRunConfigPage_text5);
		projectLabel.setFont(parent.getFont());

		// new project name entry field
		_projectNameField = new Text(projectGroup, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		_projectNameField.setLayoutData(data);
		_projectNameField.setFont(parent.getFont());

		// set the initial value first before attaching a listener
		if (_initialProjectFieldValue != null) {
			_projectNameField.setText(_initialProjectFieldValue);
		}
		_projectNameField.addListener(SWT.Modify, _nameModifyListener);
	}

	/**
	 * Creates an error reporter for reporting path validation errors for the
	 * project.
	 * 
	 * @return the error reporter
	 */
	private ProjectContentsLocationArea.IErrorMessageReporter getErrorReporter() {
		return new ProjectContentsLocationArea.IErrorMessageReporter() {
			public void reportError(String errorMessage, boolean infoOnly) {
				// An info-only report clears any earlier error, so a path that has become valid no
				// longer blocks the page.
				if (infoOnly) {
					setMessage(errorMessage, IMessageProvider.INFORMATION);
					setErrorMessage(null);
				} else {
					setErrorMessage(errorMessage);
				}
				// validatePage runs only when there is no path error, so a bad location keeps the
				// page incomplete whatever the project name is.
				boolean valid = errorMessage == null;
				if (valid) {
					valid = validatePage();
				}

				setPageComplete(valid);
			}
		};
	}

	protected IPath getProjectLocation() {		
		// Wraps the location area's current location string, and performFinish passes it on when
		// creating a missing project.
		return new Path(_locationArea.getProjectLocation());
	}
	
	public String getDestinationProjectName() {
		return getProjectNameFieldValue();
	}

}
