/*
 * Imports the results of a server job into a workspace project. init takes the ServerJob from the
 * selection, and addPages then turns the job's "project" field into a workspace project handle and
 * adds the run-configuration selection page. That page writes a status code into this wizard
 * through setStatus each time it validates. performFinish reads that status to decide whether to
 * create the destination project, add the job's run configuration, or do neither, and then selects
 * and reveals the project. init must run before addPages, because addPages reads the job.
 */
package ilog.odms.ide.server.ui.wizards;

import ilog.odms.ide.core.IloProjectElement;
import ilog.odms.ide.core.IloProjectModelException;
import ilog.odms.ide.internal.core.operations.IloAddRunConfigOperation;
import ilog.odms.ide.server.ui.ServerUIMessages;
import ilog.odms.ide.server.ui.ServerUIPlugin;
import ilog.odms.ide.server.ui.core.ServerJob;
import ilog.odms.ide.ui.IloUIPlugin;
import ilog.odms.ide.ui.operations.IloCreateBasicOplProjectOperation;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

public class ImportResultsFromServerWizard extends Wizard implements
		IWorkbenchWizard {

	private IWorkbench _workbench;

	private ImportResultsSelectRunConfigPage _selectRunConfigPage;

	private ServerJob _job;
	private IProject _jobProject;
	private String _destinationProjectName;

	// status codes
	public final static int STATUS_ERROR = -1;
	public final static int STATUS_IMPORT = 0;
	public final static int STATUS_ADD_RUN_CONFIG_BEFORE_IMPORT = 1;
	public final static int STATUS_CREATE_PROJECT_BEFORE_IMPORT = 2;

	/**
	 * Stays STATUS_ERROR until the page's validatePage replaces it, and performFinish acts on
	 * whatever value was set last.
	 */
	private int _status = ImportResultsFromServerWizard.STATUS_ERROR;

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		_workbench = workbench;
		setWindowTitle(ServerUIMessages.ImportResultsFromServerWizard_title);

		// If the first selected element is not a ServerJob, the job is left unset.
		if (selection.getFirstElement() instanceof ServerJob) {
			setJob((ServerJob) selection.getFirstElement());
		}
	}

	@Override
	public void addPages() {
		super.addPages();

		try {

			// Get job's project
			String project = _job.getField("project").getStringValue(); //$NON-NLS-1$
			if (project != null) {
				_jobProject = ResourcesPlugin.getWorkspace().getRoot()
						.getProject(
								new Path(project).lastSegment());
			}

			_selectRunConfigPage = createSelectRunConfigPage();
			addPage(_selectRunConfigPage);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected ServerJob getJob() {
		return _job;
	}

	public IProject getJobProject() {
		return _jobProject;
	}

	private void setJob(ServerJob job) {
		if (job == null) {
			throw new IllegalArgumentException();
		}
		_job = job;
	}

	private ImportResultsSelectRunConfigPage createSelectRunConfigPage() {
		return new ImportResultsSelectRunConfigPage();
	}

	public boolean performFinish() {
		try {
			// STATUS_IMPORT and STATUS_ERROR have no case, so both go straight to recording the
			// name and revealing the project.
			switch (getStatus()) {
			case STATUS_ADD_RUN_CONFIG_BEFORE_IMPORT:
				if (!addRunConfiguration(_selectRunConfigPage.getDestinationProject(),
						_job.getField("runconfig").getStringValue(), false)) //$NON-NLS-1$
					return false;
				break;
			case STATUS_CREATE_PROJECT_BEFORE_IMPORT:
				// The || short-circuits, so the run configuration is added only after the project
				// was created successfully.
				if (!createProject(_selectRunConfigPage.getDestinationProject(),
						_selectRunConfigPage.getProjectLocation())
						|| !addRunConfiguration(_selectRunConfigPage.getDestinationProject(),
						_job.getField("runconfig").getStringValue(), true)) //$NON-NLS-1$
					return false;
				break;
			}

			_destinationProjectName=_selectRunConfigPage.getDestinationProjectName();
			BasicNewResourceWizard.selectAndReveal(_selectRunConfigPage.getDestinationProject(),
					_workbench.getActiveWorkbenchWindow());
			
			return true;

		} catch (Exception e) {
			ServerUIPlugin.getDefault().getLogStatusHandler().handleError(e);
			String error = NLS
			.bind(
				ServerUIMessages.ImportResultsFromServerWizard_unknown_error,
				e.getMessage());
			_selectRunConfigPage.setErrorMessage(error);
			return false;
		}
	}

	private boolean createProject(IProject project, IPath projectLocation) {
		try {
			IloCreateBasicOplProjectOperation op = new IloCreateBasicOplProjectOperation(
					project, projectLocation);

			op.runOperation(null);

			return true;
		} catch (IloProjectModelException e) {
			_selectRunConfigPage.setErrorMessage(e.getMessage());
			IloUIPlugin.getPlugin().getLogStatusHandler().handle(e);
			// Removes a project that was only partly created, so that a retry with the same name
			// starts again from a missing project.
			removeProjectFromWorkspace(project);
			return false;
		}
	}

	private boolean addRunConfiguration(IProject project, String runconfig,
			boolean defaultRc) {
		// If the project does not adapt to IloProjectElement, this returns false without setting
		// any error message.
		IloProjectElement projectElt = project.getAdapter(IloProjectElement.class);

		if (projectElt != null) {

			try {
					IloAddRunConfigOperation op = new IloAddRunConfigOperation(runconfig,
							projectElt.getProjectElement());

					op.runOperation(null);

					return true;

			} catch (IloProjectModelException e) {
				_selectRunConfigPage.setErrorMessage(e.getMessage());
				IloUIPlugin.getPlugin().getLogStatusHandler().handle(e);
				return false;
			}
		}
		return false;
	}

	/**
	 * Remove project from workspace
	 * @param project
	 */
	private void removeProjectFromWorkspace(IProject project) {
		if (project == null)
			return;

		try {
			// deleteContent is false, so files on disk are kept, and force is true, so the removal
			// goes ahead even if resources are out of sync.
			project.delete(false, true, null);
		} catch (CoreException e) {
			IloUIPlugin.getPlugin().getLogStatusHandler().handle(e);
		}
	}
	
	public String getDestinationProjectName()
	{
		return _destinationProjectName;
	}

	protected void setStatus(int status) {
		_status = status;
	}

	public int getStatus() {
		return _status;
	}
}
