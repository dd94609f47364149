/*
 * Shows optimization servers, their deployed applications and jobs in a multi-column tree, and
 * acts on them through the CplexServer client. Each refresh builds a new ServerViewModel, makes it
 * the tree input and schedules a background UpdateJob; when that job ends with the OK status, the
 * tree is redrawn and fully expanded on the display thread. Selection changes enable or disable
 * the toolbar and context-menu actions, and those actions delete, abort, re-read or import jobs,
 * undeploy applications or open a server console. Importing a processed job downloads its result
 * zip, runs a wizard, unpacks the zip into the solution history folder, may copy files into a
 * project, and restores that folder as a revision. Filter checkbox states go into the view memento
 * and are read back when the part control is built, which must happen after init.
 */
package ilog.odms.ide.server.ui.views;

import com.ibm.ilog.optim.server.client.Application;
import com.ibm.ilog.optim.server.client.CplexServer;
import com.ibm.ilog.optim.server.client.Job;
import com.ibm.ilog.optim.server.client.exception.ArchiveNotDeployedException;
import com.ibm.ilog.optim.server.client.exception.ForbiddenException;
import com.ibm.ilog.optim.server.client.exception.IllegalJobStatusException;
import com.ibm.ilog.optim.server.client.exception.ServerConnectionException;
import com.ibm.ilog.optim.server.client.exception.UnknownJobAttachmentException;
import com.ibm.ilog.optim.server.client.exception.UnknownJobException;
import com.ibm.ilog.optim.server.client.opl.element.Solution;

import ilog.odms.ide.core.IloFile;
import ilog.odms.ide.core.IloFileRef;
import ilog.odms.ide.core.IloOplProject;
import ilog.odms.ide.core.IloProjectElement;
import ilog.odms.ide.core.IloRunConfig;
import ilog.odms.ide.core.IloSolutionHistoryManager;
import ilog.odms.ide.core.run.IRunListener;
import ilog.odms.ide.core.run.IloRunSingleton;
import ilog.odms.ide.core.util.IloResourceUtil;
import ilog.odms.ide.server.ui.ServerUIImages;
import ilog.odms.ide.server.ui.ServerUIMessages;
import ilog.odms.ide.server.ui.ServerUIPlugin;
import ilog.odms.ide.server.ui.actions.IloRestoreFromServerAction;
import ilog.odms.ide.server.ui.actions.IloServerRevisionImpl;
import ilog.odms.ide.server.ui.core.JobField;
import ilog.odms.ide.server.ui.core.ServerApplication;
import ilog.odms.ide.server.ui.core.ServerDescription;
import ilog.odms.ide.server.ui.core.ServerJob;
import ilog.odms.ide.server.ui.core.ServerViewModel;
import ilog.odms.ide.server.ui.wizards.ImportResultsFromServerWizard;
import ilog.odms.ide.ui.IloUIPlugin;
import ilog.odms.ide.ui.actions.IloRestoreAction;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CopyFilesAndFoldersOperation;
import org.eclipse.ui.internal.browser.WebBrowserEditor;
import org.eclipse.ui.internal.browser.WebBrowserEditorInput;
import org.eclipse.ui.part.ViewPart;

/**
 * Also a run listener: every run notification re-checks the import action, because import is only
 * allowed while IloRunSingleton.canRun() is true.
 */
public class ServersView
    extends ViewPart
    implements IRunListener
{
    /**
     * Folder inside an unpacked result that holds the project's files; copyFilesAndFolders copies
     * from it when it exists and from the revision root otherwise.
     */
    public static final String PROJECT_DIRECTORY_IN_RESULT_ZIP = "+project";

    /**
     * Registered on the preference store by setPreferenceStore; it forwards each change to
     * handlePreferenceStoreChanged, so a subclass can change the reaction by overriding that
     * method.
     */
    class PropertyChangeListener implements IPropertyChangeListener
    {
        /**
         * Called for every property change in the store; the filtering by property name happens in
         * handlePreferenceStoreChanged.
         */
        public void propertyChange(PropertyChangeEvent event) {
            handlePreferenceStoreChanged(event);
        }
    }

    /**
     * Decides which top-level names of an unpacked result are copied into a project. A name passes
     * only if it is not ".project", starts with none of the listed prefixes, does not end in "Elt"
     * and does not start with the prefix that createConsoleFile uses for log file names. For
     * example "model.mod" passes, while ".project", "S+x" and
     * "ilog.odms.ide.ui.views.EngineLogView" are rejected.
     */
    private final FilenameFilter _eclipseProjectDescriptorFilter = new FilenameFilter()
    {
        public boolean accept(File file, String name)
        {
            // The tests are joined with &&, so the first excluded pattern that matches makes the
            // name fail; adding a pattern means adding one more negated test here.
            if(      !name.equals(".project")
                  && !name.startsWith("+") 
                  && !name.startsWith("A+")
                  && !name.startsWith("C+")
                  && !name.startsWith("ctC+")
                  && !name.startsWith("ctD+")
                  && !name.startsWith("ctI+")
                  && !name.startsWith("ctF+")
                  && !name.startsWith("D+")
                  && !name.startsWith("I+")
                  && !name.startsWith("N+")
                  && !name.startsWith("O+")
                  && !name.startsWith("P+")
                  && !name.startsWith("R+")
                  && !name.startsWith("S+")
                  && !name.endsWith("Elt")
                  && !name.startsWith("ilog.odms.ide.ui.views."))
                return true;
            return false;
        }
    };
    /**
     * Workbench id of this view; it matches the class's qualified name.
     */
    public static final String ID_SERVERSCONSOLE_VIEW = "ilog.odms.ide.server.ui.ServersView";
        
    /**
     * Created in createPartControl and null before it, so every method that reads the selection or
     * changes the tree needs the part control to exist.
     */
    protected TreeViewer _treeViewer;
    /**
     * One loader reused for every refresh; it is canceled before each new model is set and again
     * on dispose.
     */
    private final UpdateJob _updateJob;
    
    /**
     * Created by createRefreshAction; the done listener checks it for null because the job can
     * finish before or without the actions.
     */
    private Action _refreshAction;
    /**
     * Action fields are null until createActions runs, which is why saveState, resetActions and
     * the enable helpers check each one for null.
     */
    private Action _openConsoleAction;
    private Action _removeApplicationsAction;
    private Action _clearJobsAction;
    private Action _cancelJobsAction;
    private Action _refreshJobsAction;
    private Action _removeJobsAction;
    private Action _importResultAction;
    private Action _filterProcessedJobsAction;
    private Action _filterEmptyApplicationsAction;
    private Action _filterUserJobsAction;
    /**
     * Unlike the other filters, this checkbox is not a viewer filter: its state is passed to each
     * new ServerViewModel by createModel.
     */
    private Action _filterDefaultServerAction;
    
    /**
     * Kept so the listener can be moved to a new store or detached on dispose.
     */
    private IPreferenceStore fPreferenceStore;
    private final IPropertyChangeListener fPropertyChangeListener = new PropertyChangeListener();

    /**
     * Sorter and filters are created once and the same instances are added to and removed from the
     * viewer, so removeFilter finds the instance that addFilter put there.
     */
    private final ServersViewerSorter _sorter;
    private final ServersViewerProcessedJobsFilter _processedJobsFilter;
    private final ServersViewerUserJobsFilter _userJobsFilter;
    private final ServersViewerEmptyApplicationsFilter _emptyApplicationsFilter;

    /**
     * Handed in by init and read once by restoreState; it is null when the workbench has no saved
     * state for this view.
     */
    private IMemento _memento;
    
    /**
     * Replaced by each refresh; the previous model is dropped along with the tree elements built
     * from it.
     */
    private ServerViewModel _model;
    
    /**
     * Wires the update job, the preference listener and the run listener, and creates the sorter
     * and filters; no widget exists yet, since the tree is built later in createPartControl.
     */
    public ServersView()
    {
        _updateJob = new UpdateJob(this);
        _updateJob.addJobChangeListener(new JobChangeAdapter()
        {
            // The result is compared by identity, so the tree is redrawn only when the job returns
            // the Status.OK_STATUS constant itself; a canceled or failed load posts nothing.
            public void done(IJobChangeEvent event)
            {
                if(event.getResult() == Status.OK_STATUS) {
                    // done runs on the job's thread, so all widget work is posted to the display
                    // thread.
                    PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() 
                    { public void run() {
                        // The post may run after the workbench display or the closed view's
                        // tree has gone away; both are checked before the tree is touched.
                        if(!PlatformUI.getWorkbench().getDisplay().isDisposed() && !getTreeViewer().getTree().isDisposed()) {
                            // Redraw is switched off around refresh and expand so the tree paints
                            // once instead of once per row.
                            getTreeViewer().getTree().setRedraw(false);
                            getTreeViewer().refresh();
                            // ALL_LEVELS expands every level, so jobs under applications stay
                            // visible after each reload.
                            getTreeViewer().expandToLevel(AbstractTreeViewer.ALL_LEVELS);
                            getTreeViewer().getTree().setRedraw(true);
                            // The refresh action can be absent if the job finishes before
                            // createActions has run.
                            if(getRefreshAction() != null)
                                getRefreshAction().setEnabled(true);
                        }
                    }});
                }
            }
        });
        // A system job that is not user-initiated stays out of the progress views and opens no
        // progress dialog on each reload.
        _updateJob.setSystem(true);
        _updateJob.setUser(false);
        
        // Changes to this store's "oplServers" property reload the view through the listener
        // attached here.
        IPreferenceStore store = ServerUIPlugin.getDefault().getPreferenceStore();
        setPreferenceStore(store);

        // From here the singleton holds a reference to this view until dispose removes it.
        IloRunSingleton.getInstance().addRunListener(this);

        // createViewerSorter is public and overridable; an override runs here, inside the
        // constructor, before fields of a subclass are initialized.
        _sorter = createViewerSorter();
        _processedJobsFilter = new ServersViewerProcessedJobsFilter();
        _userJobsFilter = new ServersViewerUserJobsFilter();
        _emptyApplicationsFilter = new ServersViewerEmptyApplicationsFilter();
    }
    
    /**
     * Factory for the sorter used by the tree and by resetSorter; the default creates a plain
     * ServersViewerSorter.
     */
    public ServersViewerSorter createViewerSorter() {
        return new ServersViewerSorter();
    }
    
    /**
     * The memento is only stored here; restoreState applies it later, after createPartControl has
     * created the actions it sets.
     */
    public void init(IViewSite site, IMemento memento) throws PartInitException
    {
        super.init(site, memento);
        _memento = memento;
    }
    
    /**
     * Each checkbox is written under a fixed key that restoreState reads back, so the keys in both
     * methods must stay equal. An action that was never created writes no key, and the next
     * restore then keeps that checkbox's default.
     */
    public void saveState(IMemento memento)
    {
        if(_filterProcessedJobsAction != null)
            memento.putBoolean("filteredProcessedJobs", _filterProcessedJobsAction.isChecked());
        if(_filterUserJobsAction != null)
            memento.putBoolean("filteredUserJobs", _filterUserJobsAction.isChecked());
        if(_filterDefaultServerAction != null)
            memento.putBoolean("filteredDefaultServer", _filterDefaultServerAction.isChecked());
        if(_filterEmptyApplicationsAction != null)
            memento.putBoolean("filteredEmptyApplications", _filterEmptyApplicationsAction.isChecked());
    }

    /**
     * Adds the action fields as they are, so createActions must have run first; the order mirrors
     * the context menu in createContextMenu.
     */
    public void createToolbar()
    {
        IToolBarManager mgr = getViewSite().getActionBars().getToolBarManager();
        mgr.add(_refreshAction);
        mgr.add(_openConsoleAction);
        mgr.add(_filterDefaultServerAction);
        mgr.add(_clearJobsAction);
        mgr.add(new Separator());
        mgr.add(_removeApplicationsAction);
        mgr.add(_filterEmptyApplicationsAction);
        mgr.add(new Separator());
        mgr.add(_cancelJobsAction);
        mgr.add(_removeJobsAction);
        mgr.add(_refreshJobsAction);
        mgr.add(_importResultAction);
        mgr.add(_filterProcessedJobsAction);
        mgr.add(_filterUserJobsAction);
    }
    
    public TreeViewer getTreeViewer() {
        return _treeViewer;
    }
    
    public Action getRefreshAction() {
        return _refreshAction;
    }

    public ServerViewModel getServerModel() {
        return _model;
    }
    
    /**
     * Only the "oplServers" property reloads the view; the reload is posted to the display thread
     * because refresh replaces the tree input.
     */
    protected void handlePreferenceStoreChanged(PropertyChangeEvent event)
    {
        String property= event.getProperty();
        if ("oplServers".equals(property)) {
           PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() 
            {
                public void run() {
                    refresh();
                }
            });
        }
    }

    /**
     * Moves the listener from the previous store to the new one; passing null, as dispose does,
     * only detaches it.
     */
    protected void setPreferenceStore(IPreferenceStore store)
    {
        if (fPreferenceStore != null) fPreferenceStore.removePropertyChangeListener(fPropertyChangeListener);

        fPreferenceStore= store;
        if (fPreferenceStore != null) fPreferenceStore.addPropertyChangeListener(fPropertyChangeListener);
    }
 
    /**
     * Requires _filterDefaultServerAction to exist, so the first refresh can only happen after
     * createActions. For example, with the checkbox checked the model is created with true, and
     * unchecking it calls refresh, which builds a fresh model with false.
     */
    public ServerViewModel createModel() {
        return new ServerViewModel(_filterDefaultServerAction.isChecked());
    }


    /**
     * First disables the selection-based actions, since the selected elements belong to the model
     * about to be replaced, then cancels a pending load, installs the new empty model and
     * schedules the load that fills it; the done listener then redraws the tree.
     */
    public void refresh()
    {
        resetActions();
        _updateJob.cancel();
        _model = createModel();
        setInput(_model);
        _updateJob.schedule();
    }

    /**
     * The refresh, open-console and filter checkbox actions are left as they are; only actions
     * that depend on selected servers, applications or jobs are disabled, and they come back
     * through setSelected.
     */
    private void resetActions() 
    {
        if(_clearJobsAction != null)
            _clearJobsAction.setEnabled(false);
        if(_removeApplicationsAction != null)
            _removeApplicationsAction.setEnabled(false);
        if(_refreshJobsAction != null)
            _refreshJobsAction.setEnabled(false);
        if(_cancelJobsAction != null)
            _cancelJobsAction.setEnabled(false);
        if(_removeJobsAction != null)
            _removeJobsAction.setEnabled(false);
        if(_importResultAction != null)
            _importResultAction.setEnabled(false);
    }

    /**
     * Public and separate from createActions, which calls it before creating the other actions.
     */
    public void createRefreshAction()
    {
        _refreshAction = new Action()
        {
            public void run()
            {
                refresh();
            }
        };
        _refreshAction.setToolTipText(ServerUIMessages.view_refresh);
        _refreshAction.setText(ServerUIMessages.view_refresh);
        _refreshAction.setImageDescriptor(ServerUIImages.DESC_SERVER_REFRESH);
    }

    /**
     * Selection-based actions start disabled and are enabled by the helpers called from
     * setSelected. The filter checkboxes start unchecked except the default-server one, which
     * starts checked; restoreState may then override all four.
     */
    public void createActions() 
    {
        createRefreshAction();

        _openConsoleAction = new Action()
        {
            public void run()
            {
                openConsole();
            }
        };
        _openConsoleAction.setToolTipText(ServerUIMessages.view_openconsole);
        _openConsoleAction.setText(ServerUIMessages.view_openconsole);
        _openConsoleAction.setImageDescriptor(ServerUIImages.DESC_SERVER_OPENHTML);
        _openConsoleAction.setEnabled(false);

        _importResultAction = new Action()
        {
            public void run()
            {
                importResult();
            }
        };
        _importResultAction.setToolTipText(ServerUIMessages.view_importresults);
        _importResultAction.setText(ServerUIMessages.view_importresults);
        _importResultAction.setImageDescriptor(ServerUIImages.RESTORE_RESULTS);
        _importResultAction.setEnabled(false);

        // For an AS_CHECK_BOX action the checked state is flipped before run is called, so
        // setProcessedJobsFilter reads the new state.
        _filterProcessedJobsAction = new Action(null, IAction.AS_CHECK_BOX)
        {
            public void run()
            {
                setProcessedJobsFilter();
            }
        };
        _filterProcessedJobsAction.setToolTipText(ServerUIMessages.view_filterresults);
        _filterProcessedJobsAction.setText(ServerUIMessages.view_filterresults);
        _filterProcessedJobsAction.setImageDescriptor(ServerUIImages.JOB_OK);

        _filterEmptyApplicationsAction = new Action(null, IAction.AS_CHECK_BOX)
        {
            public void run()
            {
                setEmptyApplicationsFilter();
            }
        };
        _filterEmptyApplicationsAction.setToolTipText(ServerUIMessages.view_filter_emptyapps);
        _filterEmptyApplicationsAction.setText(ServerUIMessages.view_filter_emptyapps);
        _filterEmptyApplicationsAction.setImageDescriptor(ServerUIImages.APPLICATION_WITHJOBS);

        _filterUserJobsAction = new Action(null, IAction.AS_CHECK_BOX)
        {
            public void run()
            {
                setUserJobsFilter();
            }
        };
        _filterUserJobsAction.setToolTipText(ServerUIMessages.view_filteruserjobs);
        _filterUserJobsAction.setText(ServerUIMessages.view_filteruserjobs);
        _filterUserJobsAction.setImageDescriptor(ServerUIImages.JOB_USER);

        // Toggling this checkbox rebuilds the whole model through refresh instead of adding a
        // viewer filter.
        _filterDefaultServerAction = new Action(null, IAction.AS_CHECK_BOX)
        {
            public void run()
            {
                refresh();
            }
        };
        _filterDefaultServerAction.setToolTipText(ServerUIMessages.view_filterdefaultserver);
        _filterDefaultServerAction.setText(ServerUIMessages.view_filterdefaultserver);
        _filterDefaultServerAction.setImageDescriptor(ServerUIImages.SERVER_DEFAULT);
        // Checked by default, so the first model is built with the default-server flag set unless
        // the memento says otherwise.
        _filterDefaultServerAction.setChecked(true);

        _removeApplicationsAction = new Action()
        {
            public void run()
            {
                removeApplications();
            }
        };
        _removeApplicationsAction.setToolTipText(ServerUIMessages.view_removeapplication);
        _removeApplicationsAction.setText(ServerUIMessages.view_removeapplication);
        _removeApplicationsAction.setImageDescriptor(ServerUIImages.REMOVE_APPLICATION);
        _removeApplicationsAction.setEnabled(false);

        _clearJobsAction = new Action()
        {
            public void run()
            {
                clearFinishedJobs();
            }
        };
        _clearJobsAction.setToolTipText(ServerUIMessages.view_clearendedjobs);
        _clearJobsAction.setText(ServerUIMessages.view_clearendedjobs);
        _clearJobsAction.setImageDescriptor(ServerUIImages.CLEAR_JOB_OK);
        _clearJobsAction.setEnabled(false);

        _cancelJobsAction = new Action()
        {
            public void run()
            {
                cancelJobs();
            }
        };
        _cancelJobsAction.setToolTipText(ServerUIMessages.view_canceljob);
        _cancelJobsAction.setText(ServerUIMessages.view_canceljob);
        _cancelJobsAction.setImageDescriptor(ServerUIImages.JOB_CANCEL);
        _cancelJobsAction.setEnabled(false);

        _removeJobsAction = new Action()
        {
            public void run()
            {
                removeJobs();
            }
        };
        _removeJobsAction.setToolTipText(ServerUIMessages.view_removejob);
        _removeJobsAction.setText(ServerUIMessages.view_removejob);
        _removeJobsAction.setImageDescriptor(ServerUIImages.JOB_REMOVE);
        _removeJobsAction.setEnabled(false);

        _refreshJobsAction = new Action()
        {
            public void run()
            {
                refreshJobs();
            }
        };
        _refreshJobsAction.setToolTipText(ServerUIMessages.view_refreshjob);
        _refreshJobsAction.setText(ServerUIMessages.view_refreshjob);
        _refreshJobsAction.setImageDescriptor(ServerUIImages.JOB_REFRESH);
        _refreshJobsAction.setEnabled(false);
    }
    
    /**
     * Deletes each selected job on its own server, looked up by the row's "id" field; selected
     * elements that are not jobs are skipped. An unknown or forbidden job prints a stack trace and
     * the loop goes on with the next one. The view is reloaded once at the end, even when nothing
     * was deleted.
     */
    protected void removeJobs() {
        ISelection selection = _treeViewer.getSelection();
        if(selection instanceof IStructuredSelection) {
            IStructuredSelection sselection = (IStructuredSelection)selection;
            Object[] array = sselection.toArray();
            for(int idx = 0; idx < array.length; idx++) {
                if(array[idx] instanceof ServerJob) {
                    ServerJob sjob = (ServerJob)array[idx];
                    // Each job is looked up on its own server.
                    CplexServer cplexServer = sjob.getServer().getCplexServer();
                    try {
                        Job job = cplexServer.getJob(sjob.getField("id").getStringValue());
                        job.delete();
                    } catch (UnknownJobException e) {
                        e.printStackTrace();
                    } catch (ForbiddenException e) {
                        e.printStackTrace();
                    }
                }
            }
            refresh();
        }
    }

    /**
     * Aborts each selected job, copies the server's fresh job info into its row and updates only
     * those rows instead of reloading the view. A job that is unknown or whose status does not
     * allow an abort is skipped silently and its row keeps its old values.
     */
    protected void cancelJobs() {
        ISelection selection = _treeViewer.getSelection();
        if(selection instanceof IStructuredSelection) {
            IStructuredSelection sselection = (IStructuredSelection)selection;
            Object[] array = sselection.toArray();
            List<ServerJob> jobstoRefresh = new ArrayList<ServerJob>();
            for(int idx = 0; idx < array.length; idx++) {
                if(array[idx] instanceof ServerJob) {
                    ServerJob sjob = (ServerJob)array[idx];
                    CplexServer cplexServer = sjob.getServer().getCplexServer();
                    try {
                        String id = sjob.getField("id").getStringValue();
                        Job job = cplexServer.getJob(id);
                        job.abort();
                        sjob.computeInfo(job);
                        jobstoRefresh.add(sjob);
                    } catch (UnknownJobException e) {
                    } catch (IllegalJobStatusException e) {
                    }
                }
            }
            if(!jobstoRefresh.isEmpty()) {
                // Passing null properties makes the viewer refresh the labels of these elements
                // only, without rebuilding the tree.
                getTreeViewer().update(jobstoRefresh.toArray(new ServerJob[jobstoRefresh.size()]), null);
            }
        }
    }    

    /**
     * Re-reads each selected job from its server and updates only those rows, then re-checks the
     * job actions because a status change, such as a job ending, can enable import or disable
     * cancel.
     */
    protected void refreshJobs() {
        ISelection selection = _treeViewer.getSelection();
        if(selection instanceof IStructuredSelection) {
            IStructuredSelection sselection = (IStructuredSelection)selection;
            List<ServerJob> jobstoRefresh = new ArrayList<ServerJob>();
            Object[] array = sselection.toArray();
            for(int idx = 0; idx < array.length; idx++) {
                if(array[idx] instanceof ServerJob) {
                    ServerJob sjob = (ServerJob)array[idx];
                    CplexServer cplexServer = sjob.getServer().getCplexServer();
                    try {
                        Job job = cplexServer.getJob(sjob.getField("id").getStringValue());
                        sjob.computeInfo(job);
                        jobstoRefresh.add(sjob);
                    } catch (UnknownJobException e) {
                        // A job that no longer exists on the server gets a status field holding
                        // the "no such job" message, so the row shows that instead of its last
                        // known status.
                        sjob.addField("status", new JobField(ServerUIMessages.ServersView_statusNoSuchJob));
                        jobstoRefresh.add(sjob);
                    }
                }
            }
            if(!jobstoRefresh.isEmpty()) {
                getTreeViewer().update(jobstoRefresh.toArray(new ServerJob[jobstoRefresh.size()]), null);
                refreshJobsActions();
            }
        }
    }
    
    /**
     * Acts only on the first selected element and only when it is a server; any other first
     * element does nothing. On every deployed application of that server, each job whose status is
     * PROCESSED, ABORTED or FAILED is deleted and jobs in any other status are kept. An error on
     * one job skips only that job, while a connection failure stops the listing; the view is
     * reloaded in both cases.
     */
    protected void clearFinishedJobs() {
        ISelection selection = _treeViewer.getSelection();
        if(selection instanceof IStructuredSelection) {
            IStructuredSelection sselection = (IStructuredSelection)selection;
            Object object = sselection.getFirstElement();
            if(object instanceof ServerDescription) {
                ServerDescription desc = (ServerDescription)object;
                CplexServer cplexServer = desc.getCplexServer();
                try {
                    for(Application app : cplexServer.getDeployedApplications()) {
                        for(Job job : app.getJobs()) {
                            try {
                                Job.Status status = job.getStatus();
                                if(status == Job.Status.PROCESSED || status == Job.Status.ABORTED || status == Job.Status.FAILED)
                                    job.delete();
                            } catch (UnknownJobException e) {
                                e.printStackTrace();
                            } catch (ForbiddenException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (ServerConnectionException e1) {
                    e1.printStackTrace();
                }
                refresh();
            }
        }
    }    

    /**
     * Undeploys every selected application, each on its own server. The view is reloaded after
     * each undeploy, not once at the end.
     */
    protected void removeApplications()
    {
        ISelection selection = _treeViewer.getSelection();
        if(selection instanceof IStructuredSelection) {
            IStructuredSelection sselection = (IStructuredSelection)selection;
            Object[] array = sselection.toArray();
            for(int idx = 0; idx < array.length; idx++) {
                if(array[idx] instanceof ServerApplication) {
                    ServerApplication application = (ServerApplication)array[idx];
                    ServerDescription server = application.getServer();
                    CplexServer cplexServer = server.getCplexServer();
                    try {
                        // A null result means no application with that name is deployed, and then
                        // nothing is undeployed or reloaded.
                        Application deployedApplication = cplexServer.getDeployedApplication(application.getName());
                        if(deployedApplication != null) {
                            cplexServer.undeploy(deployedApplication);
                            refresh();
                        }
                    } catch (ArchiveNotDeployedException e) {
                        e.printStackTrace();
                    } catch (ServerConnectionException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * Called by the checkbox and once from createPartControl to apply the restored state. When the
     * filter is removed the tree is expanded again so that the jobs shown once more are visible.
     */
    private void setProcessedJobsFilter() {
        if(_filterProcessedJobsAction != null && _filterProcessedJobsAction.isChecked())
            _treeViewer.addFilter(_processedJobsFilter);
        else {
            _treeViewer.removeFilter(_processedJobsFilter);
            _treeViewer.expandToLevel(AbstractTreeViewer.ALL_LEVELS);
        }
    }

    /**
     * Same add-or-remove pattern as the processed-jobs filter, for the user-jobs filter.
     */
    private void setUserJobsFilter() {
        if(_filterUserJobsAction != null && _filterUserJobsAction.isChecked())
            _treeViewer.addFilter(_userJobsFilter);
        else {
            _treeViewer.removeFilter(_userJobsFilter);
            _treeViewer.expandToLevel(AbstractTreeViewer.ALL_LEVELS);
        }
    }
    
    /**
     * Same pattern for empty applications; protected, unlike the two job filters.
     */
    protected void setEmptyApplicationsFilter() {
        if(_filterEmptyApplicationsAction != null && _filterEmptyApplicationsAction.isChecked())
            _treeViewer.addFilter(_emptyApplicationsFilter);
        else {
            _treeViewer.removeFilter(_emptyApplicationsFilter);
            _treeViewer.expandToLevel(AbstractTreeViewer.ALL_LEVELS);
        }
    }

    /**
     * Works on the first selected element only, and only when it is a job and a run may start. The
     * result zip is written to a temp file, the import wizard picks or creates a destination
     * project, the zip is unpacked into the job's revision folder, files may be copied into the
     * project, logs are added, and the folder is restored as a revision. Any listed exception is
     * shown in an error dialog; the steps done before it are not undone.
     */
    private void importResult() 
    {
        if(!IloRunSingleton.getInstance().canRun())
            return ;
        ISelection selection = _treeViewer.getSelection();
        if(selection instanceof IStructuredSelection) {
            IStructuredSelection sselection = (IStructuredSelection)selection;
            Object object = sselection.getFirstElement();
            if(object instanceof ServerJob) {
                ServerJob job = (ServerJob)object;
                ServerDescription server = job.getServer();
                try {
                    CplexServer cplexServer = server.getCplexServer();
                    Job sjob = cplexServer.getJob(job.getField("id").getStringValue());
                    // The temp file is written inside try-with-resources, so the stream is closed
                    // before ZipFile reads the file below.
                    File tempFile = File.createTempFile("restore", ".zip");
                    try (FileOutputStream output = new FileOutputStream(tempFile)) {
                        sjob.exportResult(output);
                    }
                    // Read before the wizard opens; the same end time names the revision folder in
                    // getRevisionPath and dates the revision passed to restore.
                    Date ended = sjob.getJobSummary().getEndedAt();
                    
                    // force destination selection
                    IloRestoreAction.clear(true);
                    
                    // Null when the dialog is canceled, in which case nothing is unpacked or
                    // restored.
                    ImportResultsFromServerWizard wizard = launchImportResultWizard(job);
                    if(wizard != null) {
                        // created project?
                        String projectName = wizard.getDestinationProjectName();
                        // A null project name also ends the import with nothing unpacked.
                        if(projectName != null) {
                            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
                            // The wizard is expected to leave an existing project under this name;
                            // the assertion fails otherwise.
                            Assert.isTrue(project.exists());
                            
                            // The folder is historyRoot/project/runconfig/endMillis; for example
                            // project "P", run config "C" and an end time of 1234567890
                            // milliseconds give historyRoot/P/C/1234567890.
                            IPath root = getRevisionPath(job, projectName);
                            File revisionFolder = new File(root.toPortableString());
                            // A folder left by an earlier import of the same job is deleted so old
                            // and new files do not mix; if the delete fails the error is ignored
                            // and mkdirs reuses the existing folder.
                            if(revisionFolder.exists())
                                try {
                                    IloResourceUtil.deleteDirectory(revisionFolder);
                                } catch (CoreException e) {
                                }
                            revisionFolder.mkdirs();
    
                            // unzip
                            try (ZipFile zipFile = new ZipFile(tempFile)) {
                                // The trailing separator makes the prefix test below match only
                                // paths inside the folder. With base ".../C/123/", an entry
                                // "../1234/a" resolves to ".../C/1234/a", which does not start
                                // with the base and is skipped.
                                String revisionBase = revisionFolder.getCanonicalPath() + File.separator;
                                for(Enumeration entries = zipFile.entries(); entries.hasMoreElements(); ) {
                                    ZipEntry entry = (ZipEntry)entries.nextElement();
                                    String dest = root.append(entry.getName()).toPortableString();
                                    File destFile = new File(dest);
                                    if(!destFile.getCanonicalPath().startsWith(revisionBase))
                                        continue;
                                    // A folder entry is only created, as a restore does.
                                    if(entry.isDirectory()) {
                                        destFile.mkdirs();
                                        continue;
                                    }
                                    // A file entry can arrive before its folder entry or without
                                    // one, so its parent is created when missing.
                                    if(!destFile.getParentFile().exists())
                                        destFile.getParentFile().mkdirs();
                                    IloRestoreFromServerAction.copyInputStream(zipFile.getInputStream(entry),
                                                                               new BufferedOutputStream(
                                                                                       new FileOutputStream(dest)));
                                }
                            }
                            
                            // The restore choice only applies to jobs that came from a project.
                            // A run configuration added before the import merges its files into the
                            // project, a project created before the import takes the result's content,
                            // and any other status only records history.
                            if(job.getField("project").getStringValue() != null) {
                                switch (wizard.getStatus()) {
                                    case ImportResultsFromServerWizard.STATUS_ADD_RUN_CONFIG_BEFORE_IMPORT: {
                                        restoreRunConfigContent(revisionFolder, project, job);
                                        break;
                                    }
                                    case ImportResultsFromServerWizard.STATUS_CREATE_PROJECT_BEFORE_IMPORT: {
                                        restoreProjectContent(revisionFolder, project);
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                            }
                            
                            // put back in project solution history
                            createConsoleFile(root, "ilog.odms.ide.ui.views.EngineLogView", Job.LogType.ENGINE, sjob);
                            // The engine, scripting and solution logs each go to a file named
                            // after a view id under root; createConsoleFile ignores failures, so a
                            // log that cannot be fetched leaves no file.
                            createConsoleFile(root, "ilog.odms.ide.ui.views.ScriptLogView", Job.LogType.SCRIPTING, sjob);
                            createConsoleFile(root, "ilog.odms.ide.ui.views.SolutionsView", Job.LogType.SOLUTION, sjob);
                            // The anonymous revision reports root as its location, so restore
                            // reads the folder just filled, and the temp file's name serves as the
                            // revision name.
                            IloServerRevisionImpl revision = new IloServerRevisionImpl(tempFile.getName(), ended) {
                                public IPath getRevisionLocationPath() throws CoreException {
                                    return root;
                                }
                            };
                            // Restores the revision from root into the project's solution history.
                            IloRestoreAction.restore(revision);
                            
                            // The temp zip is deleted only on this path; touching the project
                            // marks it changed so that resource listeners see the import.
                            tempFile.delete();
                            project.touch(new NullProgressMonitor());
                        }
                    }
                } catch (UnknownJobException e) {
                    // Every listed failure goes to the same error dialog handler.
                    IloUIPlugin.getPlugin().getErrorDialogStatusHandler().handleError(e);
                } catch (FileNotFoundException e) {
                    IloUIPlugin.getPlugin().getErrorDialogStatusHandler().handleError(e);
                } catch (IOException e) {
                    IloUIPlugin.getPlugin().getErrorDialogStatusHandler().handleError(e);
                } catch (UnknownJobAttachmentException e) {
                    IloUIPlugin.getPlugin().getErrorDialogStatusHandler().handleError(e);
                } catch (CoreException e) {
                    IloUIPlugin.getPlugin().getErrorDialogStatusHandler().handleError(e);
                } catch (ForbiddenException e) {
                    IloUIPlugin.getPlugin().getErrorDialogStatusHandler().handleError(e);
                }
            }
        }
    }
    
    /**
     * The destination's .oplproject is deleted first, so the one from the result is the one copied
     * in by the filter, which does not exclude that name. A failed delete is logged and the copy
     * still runs.
     */
    private void restoreProjectContent(File revisionFolder, IProject destination) 
    {
        try {
            IResource oplProject = destination.findMember(".oplproject");
            oplProject.delete(true, new NullProgressMonitor());
        } catch (CoreException e) {
			ServerUIPlugin.getDefault().getLogStatusHandler().handle(e);
        }
        copyFilesAndFolders(revisionFolder, _eclipseProjectDescriptorFilter, destination);
    }

    /**
     * Copies from the "+project" subfolder when it exists, else from the revision folder itself,
     * taking only the top-level names that pass the filter. For example, revision/+project holding
     * ".project" and "model.mod" copies only "model.mod". No copy is started when nothing passes.
     */
    private void copyFilesAndFolders(File revisionFolder, FilenameFilter filter, IProject destination) 
    {
        File projectFolder = new File(new Path(revisionFolder.getPath()).append(PROJECT_DIRECTORY_IN_RESULT_ZIP).toOSString());
        if(!projectFolder.exists())
            projectFolder = revisionFolder;
        String[] files = projectFolder.list(filter);
        String[] fileNames = new String[files.length];
        for(int i = 0; i < files.length; i++)
            fileNames[i] = new Path(projectFolder.getPath()).append(files[i]).toOSString();
        if(fileNames.length > 0)
            copyFiles(fileNames, destination);
    }

    /**
     * The copy operation uses the active window's shell for its prompts, so it must run on the UI
     * thread with an active workbench window.
     */
    private void copyFiles(String[] fileNames, IContainer destination) 
    {
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        CopyFilesAndFoldersOperation copyOperation = new CopyFilesAndFoldersOperation(shell);
        copyOperation.copyFiles(fileNames, destination);
    }

    /**
     * Creates a scratch project named after the last segment of the job's "project" path plus the
     * current time in milliseconds, for example "P" with 1234567890 gives "P1234567890", and
     * copies the result into it. Each file referenced by the job's run config is copied into the
     * destination if it is missing there, and all their paths are added as refs to the destination
     * run config of the same name. Any exception is logged, and the scratch project is deleted in
     * finally in every case.
     */
    private void restoreRunConfigContent(File revisionFolder, IProject destination, ServerJob job) 
    {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IProject jobProject = null;
        try {
            String tmpProjectName = new Path(job.getField("project").getStringValue()).lastSegment()
                                    + System.currentTimeMillis();
            jobProject = workspace.getRoot().getProject(tmpProjectName);
            IProjectDescription description = workspace.newProjectDescription(tmpProjectName);
            // A null location puts the scratch project in the default workspace location.
            description.setLocation(null);
            // The OPL nature is what lets the project adapt to IloOplProject below.
            description.setNatureIds(new String[] {"ilog.odms.ide.core.opl.project.nature"});
            jobProject.create(description, new NullProgressMonitor());
            jobProject.open(IResource.BACKGROUND_REFRESH, new NullProgressMonitor());
            copyFilesAndFolders(revisionFolder, _eclipseProjectDescriptorFilter, jobProject);
            
            IloOplProject jobOplProject = (IloOplProject)jobProject.getAdapter(IloProjectElement.class);
            if(jobOplProject != null) {
                IloRunConfig jobRC = jobOplProject.getRunConfig(job.getField("runconfig").getStringValue());
                if(jobRC != null) {
                    IloOplProject destOplProject = (IloOplProject) destination.getAdapter(IloProjectElement.class);
                    IloRunConfig destRC = destOplProject.getRunConfig(job.getField("runconfig").getStringValue());
                    if(destRC != null) {
                        List<String> refs = new ArrayList<String>();
                        for(IloProjectElement child : jobRC.getChildren()) {
                            if(child instanceof IloFileRef) {
                                IloFileRef fileRef = (IloFileRef)child;
                                IloFile file = fileRef.getSource();
                                // Looks up the file by its project-relative path in the
                                // destination; only a missing file is copied.
                                IloProjectElement destFile = destOplProject.findElement(file.getProjectRelativePath().toOSString());
                                if(destFile == null) {
                                    IPath folder = file.getParent().getProjectRelativePath();
                                    IContainer destContainer = destination;
                                    // Zero segments means the file sits at the project root and is
                                    // copied straight into the project; otherwise only its parent
                                    // folder is created when absent.
                                    if(folder.segmentCount() > 0) {
                                        destContainer = destination.getFolder(folder);
                                        if(!destContainer.exists())
                                            ((IFolder)destContainer).create(true, true, new NullProgressMonitor());
                                    }
                                    copyFiles(new String[] {file.getResource().getLocation().toOSString()}, destContainer);
                                }
                                // Added even when the file already existed, so the destination run
                                // config gets a ref for every file ref of the job's run config.
                                refs.add(file.getProjectRelativePath().toOSString());
                            }
                        }
                        // All refs are added in one call, and the call is skipped when there are
                        // none.
                        if(refs.size() > 0)
                            destRC.addRef(refs.toArray(new String[0]));
                    }
                }
            }
        } catch (Exception e) {
			ServerUIPlugin.getDefault().getLogStatusHandler().handleError(e);
        } finally {
            try {
                if(jobProject != null) {
                    jobProject.delete(true, new NullProgressMonitor());
                }
            } catch (CoreException e) {
				ServerUIPlugin.getDefault().getLogStatusHandler().handle(e);
            }
        }
    }
    
    /**
     * Fetches the job again from its server to read its end time. A null project name puts the run
     * config folder directly under the history root; the last segment is the end time in
     * milliseconds as decimal text.
     */
    private IPath getRevisionPath(ServerJob job, String projectName)
        throws UnknownJobException, ForbiddenException 
    {
        ServerDescription server = job.getServer();
        CplexServer cplexServer = server.getCplexServer();
        Job sjob = cplexServer.getJob(job.getField("id").getStringValue());

        IPath historyRoot = IloSolutionHistoryManager.getHistoryRootLocation();
        
        IPath projectRoot = projectName != null? historyRoot.append(projectName) : historyRoot;
        IPath configRoot = projectRoot.append(job.getField("runconfig").getStringValue());
        return configRoot.append(String.valueOf(sjob.getJobSummary().getEndedAt().getTime()));
    }

    /**
     * Opens the wizard modally on the selected job; it returns the wizard only when the dialog
     * closes with OK, and null when canceled. create is called before open so the minimum page
     * size set above applies to the built dialog.
     */
    private ImportResultsFromServerWizard launchImportResultWizard(ServerJob job)
    {
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        ImportResultsFromServerWizard wizard = new ImportResultsFromServerWizard();
        wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(job));
        WizardDialog dlg = new WizardDialog(shell, wizard);
        dlg.setMinimumPageSize(600, 200);
        dlg.create();
        if (dlg.open() == WizardDialog.OK) {
            return wizard;
        }
        return null;
    }

    /**
     * Writes the job's log of the given type to a file named consoleID inside parent. Any failure
     * while opening or writing is ignored, so the file may be missing or partial; the stream is
     * closed in finally whenever it was opened.
     */
    private void createConsoleFile(IPath parent, String consoleID, Job.LogType type, Job job) 
    {
        FileOutputStream output = null;
        try {
            String destination = parent.append(consoleID).toPortableString();
            File outputFile = new File(destination);
            output = new FileOutputStream(outputFile);
            job.exportLog(output, type);
        } catch(Exception e) {
        } finally {
            try {
                if(output != null)
                    output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } 
    }
    
    /**
     * Acts only when the first selected element is a server. The console path is appended to its
     * location with exactly one slash, so both "srv" and "srv/" become "srv/console/index.jsp". A
     * location that is not a valid URL is ignored and no editor opens.
     */
    private void openConsole() {
        ISelection selection = _treeViewer.getSelection();
        if(selection instanceof IStructuredSelection) {
            IStructuredSelection sselection = (IStructuredSelection)selection;
            Object object = sselection.getFirstElement();
            if(object instanceof ServerDescription) {
                ServerDescription desc = (ServerDescription)object;
                String location = desc.getLocation();
                if(location.endsWith("/"))
                    location += "console/index.jsp";
                else
                    location += "/console/index.jsp";
                try {
                    String title = NLS.bind(ServerUIMessages.consoleeditortitle, desc.getName(), location);
                    WebBrowserEditorInput input = new WebBrowserEditorInput(new URL(location));
                    input.setName(title);
                    WebBrowserEditor.open(input);
                } catch (MalformedURLException e) {
                }
            }
        }
    }
    
    /**
     * Reinstalls the sorter made in the constructor on the tree.
     */
    void resetSorter() {
        _treeViewer.setSorter(_sorter);
    }
    
    /**
     * Cancels the update first so its completion does not post a refresh to a tree that is being
     * disposed. The run and preference listeners are then removed so neither the singleton nor the
     * store keeps the view alive or refreshes it once disposed.
     */
    public void dispose()
    {
        _updateJob.cancel();
        IloRunSingleton.getInstance().removeRunListener(this);
        setPreferenceStore(null);
        super.dispose();
    }

    // delegates
    protected void setInput(Object obj) {
        _treeViewer.setInput(obj);
    }
    
    /**
     * Column headers in display order; the label provider's column indexes and the widths array
     * must follow the same order and count, seven here.
     */
    private static String[] _columnNames = new String[] {
            ServerUIMessages.ServersView_columnDescription,
            ServerUIMessages.ServersView_columnRC,
            ServerUIMessages.ServersView_columnRetries,
            ServerUIMessages.ServersView_columnCreated,
            ServerUIMessages.ServersView_columnStarted,
            ServerUIMessages.ServersView_columnDuration,
            ServerUIMessages.ServersView_columnStatus,
    };
    
    /**
     * Pixel widths, one per column, in the same order as the names.
     */
    private int [] _columnWidths = new int[] {
            380, 140, 50, 100, 100, 80, 500
    };
    
    /**
     * Read once by createPartControl; a subclass can override it together with getColumnWidths,
     * keeping both the same length.
     */
    public String[] getColumnNames() {
        return _columnNames;
    }
    
    public int[] getColumnWidths() {
        return _columnWidths;
    }
    
    /**
     * Called once by createPartControl; each call creates a new provider.
     */
    public IBaseLabelProvider getLabelProvider() {
        return new ServersViewLabelProvider();
    }
    
    /**
     * Builds the tree, its columns, providers and sort state, then the actions, toolbar and menu.
     * restoreState must follow createActions because it sets the checkboxes, the three viewer
     * filters are then applied from those states, and refresh comes last because createModel reads
     * the default-server checkbox.
     */
    public void createPartControl(Composite parent)
    {
        _treeViewer = new TreeViewer(parent, SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
        // With auto-expand at all levels, every level of newly shown elements opens without a
        // click.
        _treeViewer.setAutoExpandLevel(AbstractTreeViewer.ALL_LEVELS);
        Tree tree = _treeViewer.getTree();
        tree.setHeaderVisible(true);
        
        ServersViewSorterAdaptor sorterAdaptor = new ServersViewSorterAdaptor(this);
        String[] columnNames = getColumnNames();
        int[] columnWidths = getColumnWidths();
        for (int idx = 0; idx < columnNames.length; idx++) {
            // The first column is centered and the others left-aligned; each header click goes to
            // the shared sorter adaptor.
            TreeColumn column = new TreeColumn(tree, idx == 0? SWT.CENTER : SWT.LEFT);
            column.setWidth(columnWidths[idx]);
            column.setText(columnNames[idx]);
            column.addSelectionListener(sorterAdaptor);
        }
        
        _treeViewer.setContentProvider(new ServersViewContentProvider());
        _treeViewer.setLabelProvider(getLabelProvider());
        _treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                ISelection selection = event.getSelection();
                if(selection instanceof IStructuredSelection) {
                    IStructuredSelection sselection = (IStructuredSelection)selection;
                    // Only the first element is passed; the enable helpers read the full selection
                    // again themselves.
                    setSelected(sselection.getFirstElement());
                }
            }
        });
        _treeViewer.setSorter(_sorter);
        // Starts sorted on the first column, shown descending.
        _treeViewer.getTree().setSortColumn(_treeViewer.getTree().getColumn(0));
        _treeViewer.getTree().setSortDirection(SWT.DOWN);

        // create actions, menus, toolbars
        createActions();
        createToolbar();
        createContextMenu();

        restoreState();
        setProcessedJobsFilter();
        setUserJobsFilter();
        setEmptyApplicationsFilter();
        refresh();
    }
    
    /**
     * Keys missing from the memento give null, and the checkbox then keeps the default set in
     * createActions.
     */
    private void restoreState() {
        if(_memento == null)
            return;
        
        Boolean filteredJobs = _memento.getBoolean("filteredProcessedJobs");
        if(filteredJobs != null && _filterProcessedJobsAction != null)
            _filterProcessedJobsAction.setChecked(filteredJobs.booleanValue());
        filteredJobs = _memento.getBoolean("filteredUserJobs");
        if(filteredJobs != null && _filterUserJobsAction != null)
            _filterUserJobsAction.setChecked(filteredJobs.booleanValue());
        Boolean filteredServers = _memento.getBoolean("filteredDefaultServer");
        if(filteredServers != null && _filterDefaultServerAction != null)
            _filterDefaultServerAction.setChecked(filteredServers.booleanValue());
        Boolean filteredEmptyApplications = _memento.getBoolean("filteredEmptyApplications");
        if(filteredEmptyApplications != null && _filterEmptyApplicationsAction != null)
            _filterEmptyApplicationsAction.setChecked(filteredEmptyApplications.booleanValue());
    }

    /**
     * Import and cancel are checked later on the display thread; remove and refresh are enabled
     * only for a non-empty selection made entirely of jobs. For example, a job plus an application
     * disables both.
     */
    private void refreshJobsActions() {
        refreshImportAction();
        refreshCancelJobsAction();
        ISelection selection = _treeViewer.getSelection();
        if(selection instanceof IStructuredSelection) {
            boolean enabled = true;
            IStructuredSelection ssel = (IStructuredSelection)selection;
            Object[] array = ssel.toArray();
            if(array.length != 0) {
                for(int idx = 0; idx < array.length; idx++) {
                    if(!(array[idx] instanceof ServerJob)) {
                        enabled = false;
                        break;
                    }
                }
            } else {
                enabled = false;
            }
            if(_removeJobsAction != null)
                _removeJobsAction.setEnabled(enabled);
            if(_refreshJobsAction != null)
                _refreshJobsAction.setEnabled(enabled);
        }
    }
    
    private void refreshImportAction() {
        // evaluated later on the UI thread
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() 
        {
            public void run() {
                // Import needs a run to be allowed and exactly one selected job that is PROCESSED
                // with a SOLUTION, RELAXED_SOLUTION or FEASIBLE_SOLUTION result; any other case
                // disables it.
                boolean possibleRun = IloRunSingleton.getInstance().canRun();
                boolean possibleSelection = false;
                ISelection selection = _treeViewer.getSelection();
                if(selection instanceof IStructuredSelection) {
                    IStructuredSelection ssel = (IStructuredSelection)selection;
                    if(ssel.size() == 1) {
                        Object obj = ssel.getFirstElement();
                        if(obj instanceof ServerJob) {
                            ServerJob job = ((ServerJob)obj);
                            if(job.getStatus() == Job.Status.PROCESSED) {
                                Solution.Type solutionType = job.getSolutionType();
                                if(   solutionType == Solution.Type.SOLUTION
                                   || solutionType == Solution.Type.RELAXED_SOLUTION
                                   || solutionType == Solution.Type.FEASIBLE_SOLUTION)
                                   possibleSelection = true;
                            }
                        }
                    }
                }
                if(_importResultAction != null)
                    _importResultAction.setEnabled(possibleRun && possibleSelection);
            }
        });
    }

    private void refreshCancelJobsAction() {
        // evaluated later on the UI thread
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() 
        {
            public void run() {
                // Starts true and is cleared by an empty selection, a selected element that is not
                // a job, or any job not in RUNNING status, so cancel is enabled only when every
                // selected element is a running job.
                boolean possibleSelection = true;
                ISelection selection = _treeViewer.getSelection();
                if(selection instanceof IStructuredSelection) {
                    IStructuredSelection ssel = (IStructuredSelection)selection;
                    Object[] array = ssel.toArray();
                    if(array.length != 0) {
                        for(int idx = 0; idx < array.length; idx++) {
                            if(array[idx] instanceof ServerJob) {
                                ServerJob job = ((ServerJob)array[idx]);
                                if(job.getStatus() != Job.Status.RUNNING) {
                                    possibleSelection = false;
                                    break;
                                } 
                            } else {
                                possibleSelection = false;
                                break;
                            }
                        }
                    } else {
                        possibleSelection = false;
                    }
                }
                if(_cancelJobsAction != null)
                    _cancelJobsAction.setEnabled(possibleSelection);
            }
        });
    }
    
    /**
     * Enables undeploy and clear-jobs only for a non-empty selection made entirely of
     * applications.
     */
    private void refreshApplicationActions() {
        ISelection selection = _treeViewer.getSelection();
        if(selection instanceof IStructuredSelection) {
            IStructuredSelection ssel = (IStructuredSelection)selection;
            boolean enabled = true;
            Object[] array = ssel.toArray();
            if(array.length != 0) {
                for(int idx = 0; idx < array.length; idx++) {
                    if(!(array[idx] instanceof ServerApplication)) {
                        enabled = false;
                        break;
                    }
                }
            } else {
                enabled = false;
            }
            if(_removeApplicationsAction != null)
                _removeApplicationsAction.setEnabled(enabled);
            if(_clearJobsAction != null)
                _clearJobsAction.setEnabled(enabled);
        }
    }

    /**
     * Runs after refreshApplicationActions in setSelected, so its result wins for the clear-jobs
     * action. Selecting one application therefore first enables it and then disables it here, and
     * clear-jobs stays enabled only when the first selected element is a server, which matches
     * what clearFinishedJobs accepts.
     */
    private void refreshServerActions() {
        ISelection selection = _treeViewer.getSelection();
        if(selection instanceof IStructuredSelection) {
            IStructuredSelection ssel = (IStructuredSelection)selection;
            boolean enabled;
            Object obj = ssel.getFirstElement();
            if(obj == null)
                enabled = false;
            else if(obj instanceof ServerDescription)
                enabled = true;
            else
                enabled = false;
            if(_clearJobsAction != null)
                _clearJobsAction.setEnabled(enabled);
        }
    }
 
    /**
     * Open-console is enabled only when the first selected element is a server; the helpers after
     * it set the job, application and server actions.
     */
    private void setSelected(Object element) {
        if(_openConsoleAction != null)
            _openConsoleAction.setEnabled(element instanceof ServerDescription);
        refreshJobsActions();
        refreshApplicationActions();
        refreshServerActions();
    }
    
    /**
     * removeAllWhenShown rebuilds the menu each time it opens, with the same actions and order as
     * the toolbar, so each entry shows the action's current enabled and checked state.
     */
    public void createContextMenu()
    {
        MenuManager menuMgr = new MenuManager();
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener()
        {
            public void menuAboutToShow(IMenuManager mgr)
            {
                mgr.add(_refreshAction);
                mgr.add(_openConsoleAction);
                mgr.add(_filterDefaultServerAction);
                mgr.add(_clearJobsAction);
                mgr.add(new Separator());
                mgr.add(_removeApplicationsAction);
                mgr.add(_filterEmptyApplicationsAction);
                mgr.add(new Separator());
                mgr.add(_cancelJobsAction);
                mgr.add(_removeJobsAction);
                mgr.add(_refreshJobsAction);
                mgr.add(_importResultAction);
                mgr.add(_filterProcessedJobsAction);
                mgr.add(_filterUserJobsAction);
            }
        });
        Menu menu = menuMgr.createContextMenu(getTreeViewer().getControl());
        getTreeViewer().getControl().setMenu(menu);
    }

    /**
     * Requires the tree to exist, since it is created in createPartControl.
     */
    public void setFocus()
    {
        _treeViewer.getTree().setFocus();
    }

    /**
     * This and each run notification below only re-check the import action, because a run starting
     * or ending changes IloRunSingleton.canRun().
     */
    public void notifyRunCreated()
    {
        refreshImportAction();
    }

    public void notifyRunPrepare()
    {
        refreshImportAction();
    }

    public void notifyRunSolve()
    {
        refreshImportAction();
    }

    public void notifyRunSuspended(int breakpointId)
    {
        refreshImportAction();
    }

    public void notifyRunResumed()
    {
        refreshImportAction();
    }

    public void notifyRunStepping()
    {
        refreshImportAction();
    }

    public void notifyRunDone()
    {
        refreshImportAction();
    }

    public void notifyRunTerminated()
    {
        refreshImportAction();
    }

    public void notifySolutionReady()
    {
        refreshImportAction();
    }
}
