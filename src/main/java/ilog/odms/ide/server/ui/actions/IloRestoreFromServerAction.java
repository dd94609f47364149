/*
 * Restores results from a zip file the user picks. The file is extracted into a folder under the
 * core plugin's state location, and a revision named after the zip and dated by its modification
 * time is returned. getUnzipLocation supplies and can empty that folder, copyInputStream writes
 * each entry, and selectionChanged keeps the action enabled for any selection. Extraction failures
 * are reported through the UI plugin's error dialog and give null.
 */
package ilog.odms.ide.server.ui.actions;

import ilog.odms.ide.core.IloOplCorePlugin;
import ilog.odms.ide.core.IloSolutionRevision;
import ilog.odms.ide.core.util.IloResourceUtil;
import ilog.odms.ide.ui.IloMessages;
import ilog.odms.ide.ui.IloUIPlugin;
import ilog.odms.ide.ui.IloUIPluginImages;
import ilog.odms.ide.ui.actions.IloRestoreAction;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * This action allows to restore results from a server zip file.
 */
public class IloRestoreFromServerAction extends IloRestoreAction {
  /**
   * Name of the extraction folder appended to the state location, so every extraction shares the
   * same folder.
   */
  private static String UNZIP_FOLDER = ".unzip"; //$NON-NLS-1$
  public IloRestoreFromServerAction(ISelectionProvider provider) {
    super(provider, IloMessages.menuRestoreRunConfig, IloUIPluginImages.DESC_ACTION_RESTORE_RUNCONFIG);
  }
  
  /**
   * Copies until read returns -1 and then closes both streams, also when the copy fails, so a
   * caller must not reuse either stream afterwards.
   */
  public static final void copyInputStream(InputStream in, OutputStream out) throws IOException
  {
    byte[] buffer = new byte[1024];
    int len;

    try {
      while((len = in.read(buffer)) >= 0)
        out.write(buffer, 0, len);
    } finally {
      in.close();
      out.close();
    }
  }
  
  
  
  /**
   * Returns the extraction folder path and creates the folder if it is absent; with clean set the
   * folder is deleted first, and a deletion failure is ignored so the path is still returned.
   */
  public static IPath getUnzipLocation(boolean clean)
  {
    IPath root = IloOplCorePlugin.getPlugin().getStateLocation().append(UNZIP_FOLDER);
    File rootDir = new File(root.toPortableString());
    if(clean){
      try {
        IloResourceUtil.deleteDirectory(rootDir);
      } catch (CoreException e) {
      } 
    }
    if(!rootDir.exists())
      rootDir.mkdirs();
    return root;
  }  

  public IloSolutionRevision getSolutionRevision() {
    Shell parent = IloUIPlugin.getActiveWorkbenchShell();
    FileDialog fDialog = new FileDialog(parent, SWT.OPEN);  
    fDialog.setText("Open a zip file from server"); //$NON-NLS-1$
    String[] filterExt = { "*.zip", "*.*" }; //$NON-NLS-1$  //$NON-NLS-2$
    fDialog.setFilterExtensions(filterExt);
    String selected = fDialog.open();
    // The folder is emptied before the cancel check, so a cancelled dialog also removes files from
    // an earlier extraction.
    IPath root = getUnzipLocation(true);
    if (selected == null)
      return null;
    final File rootFile = new File(selected);
    // try-with-resources closes the zip file on both the return path and the IOException path.
    try (java.util.zip.ZipFile zipFile =
        new java.util.zip.ZipFile(selected)) {
      java.util.Enumeration entries = zipFile.entries();

      while (entries.hasMoreElements()) {
        java.util.zip.ZipEntry entry =
          (java.util.zip.ZipEntry)entries.nextElement();
        // Each entry is written to its own path under the unzip folder, whose missing parent
        // folders are created first; a folder entry is only created.
        String dest = root.append(entry.getName()).toPortableString();
        File destFile = new File(dest);
        // skip entries that would be written outside the unzip folder
        if (!destFile.getCanonicalPath().startsWith(
            new File(root.toPortableString()).getCanonicalPath() + File.separator))
          continue;
        if (entry.isDirectory()) {
          destFile.mkdirs();
          continue;
        }
        // getParentFile is non-null here, since the containment check has placed dest under the
        // unzip folder.
        if (!destFile.getParentFile().exists())
          destFile.getParentFile().mkdirs();
        System.err.println("Extracting file : "+entry.getName()+" to "+dest); //$NON-NLS-1 //$NON-NLS-2
        // copyInputStream closes both the entry stream and the file stream, so one file handle is
        // opened and released per entry.
        IloRestoreFromServerAction.copyInputStream(
          zipFile.getInputStream(entry),
          new BufferedOutputStream(new FileOutputStream(dest)));
      }

      // The revision takes the zip's file name and its last-modified time, not the time of
      // extraction.
      String zipName = rootFile.getName();
      return new IloServerRevisionImpl(zipName, new Date(rootFile.lastModified()));
    } catch (IOException ioe) {
      IloUIPlugin.getPlugin().getErrorDialogStatusHandler().handleError(ioe);
      return null;
    }
  }

  /* (non-Javadoc)
   * @see ilog.odms.ide.ui.actions.IloSelectionDispatchAction#selectionChanged(org.eclipse.jface.viewers.IStructuredSelection)
   */
  public void selectionChanged(IStructuredSelection selection) {
    this.setEnabled(true);
  }

}
