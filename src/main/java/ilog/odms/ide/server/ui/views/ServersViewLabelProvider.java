/*
 * Renders each row of the servers tree as table cells, choosing text, icon, font and colors by
 * element type (server, application or job) and, for servers and jobs, by status. Server status
 * codes 0, 1 and 2 drive column 6 text, the column 0 icon and the grey foreground. Job status
 * drives the job icon and the row background. Column indices here must match the field order in
 * ServersViewerSorter.compareJobs so that each column sorts by the value it shows. Colors are
 * fetched once in the constructor and shared by all rows.
 */
package ilog.odms.ide.server.ui.views;

import com.ibm.ilog.optim.server.client.Job;
import com.ibm.ilog.optim.server.client.opl.element.Solution;

import ilog.odms.ide.server.ui.ServerUIImages;
import ilog.odms.ide.server.ui.ServerUIMessages;
import ilog.odms.ide.server.ui.ServerUIPlugin;
import ilog.odms.ide.server.ui.core.JobField;
import ilog.odms.ide.server.ui.core.ServerApplication;
import ilog.odms.ide.server.ui.core.ServerDescription;
import ilog.odms.ide.server.ui.core.ServerJob;
import ilog.odms.ide.ui.IloUIPlugin;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

/**
 * Label provider for 'Servers' trees.
 */
public class ServersViewLabelProvider implements ITableLabelProvider, ITableFontProvider, ITableColorProvider {

  /**
   * Pale tints used by getBackground as job row backgrounds.
   */
  private Color _redColor;
  private Color _greenColor;
  private Color _blueColor;
  /**
   * Grey foreground for servers whose status is still 0.
   */
  private Color _lightGreyColor;
  
  public ServersViewLabelProvider() {
    // Each RGB is handed to IloUIPlugin.getTextColor; this class never creates or disposes Color
    // objects itself.
    _redColor = IloUIPlugin.getTextColor(new RGB(250, 230, 215));
    _greenColor = IloUIPlugin.getTextColor(new RGB(230, 250, 215));
    _blueColor = IloUIPlugin.getTextColor(new RGB(230, 230, 255));
    _lightGreyColor = IloUIPlugin.getTextColor(new RGB(128, 128, 128));
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface
   * .viewers.ILabelProviderListener)
   */
  public void addListener(ILabelProviderListener listener) {
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
   */
  public void dispose() {
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang
   * .Object, java.lang.String)
   */
  public boolean isLabelProperty(Object element, String property) {
    // False for every property, so updated labels depend on viewer refreshes such as the one
    // ServersViewSorterAdaptor triggers.
    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse
   * .jface.viewers.ILabelProviderListener)
   */
  public void removeListener(ILabelProviderListener listener) {
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang
   * .Object, int)
   */
  public String getColumnText(Object element, int columnIndex) {
    if (element instanceof ServerDescription) {
      ServerDescription desc = (ServerDescription) element;
      // Column 0 reads as display name followed by the location in parentheses, e.g. "Name
      // (location)".
      if (columnIndex == 0) {
        StringBuilder builder = new StringBuilder();
        builder.append(desc.getDisplayName());
        builder.append(" ("); //$NON-NLS-1$
        builder.append(desc.getLocation());
        builder.append(")"); //$NON-NLS-1$
        return builder.toString();
      } else if (columnIndex == 6) {
        // Status 0, 1 and 2 map to the fetching, on and off messages; any other code falls through
        // to the null at the end.
        switch (desc.getStatus()) {
          case 0:
            return ServerUIMessages.ServersView_statusFetching0;
          case 1:
            return ServerUIMessages.ServersView_statusOn;
          case 2:
            return ServerUIMessages.ServersView_statusOff;
        }
      }
    } else if (element instanceof ServerApplication) {
      // Applications show only their name, in column 0; every other column gets null.
      switch (columnIndex) {
        case 0:
        {
          ServerApplication application = (ServerApplication) element;
          return application.getName();
        }
      }
    } else if (element instanceof ServerJob) {
      return getJobColumnText(columnIndex, (ServerJob) element);
    }

    // Other columns and unknown element types get null.
    return null;
  }

  /**
   * Maps job columns to field names: 0 id, 1 runconfig, 2 retries, 3 created, 4 started, 5
   * duration, 6 status. Indices outside 0-6 give null. Every column except duration uses the job's
   * own display formatting.
   */
  public String getJobColumnText(int column, ServerJob job) {
    switch (column) {
      case 0:
        return job.getDisplayValue("id"); //$NON-NLS-1$
      case 1:
        return job.getDisplayValue("runconfig"); //$NON-NLS-1$
      case 2:
        return job.getDisplayValue("retries"); //$NON-NLS-1$
      case 3:
        return job.getDisplayValue("created"); //$NON-NLS-1$
      case 4:
        return job.getDisplayValue("started"); //$NON-NLS-1$
      case 5:
      {
        // Duration is formatted here from its integer value instead of its display value; a job
        // without the field shows an empty string, not null.
        JobField duration = job.getField("duration"); //$NON-NLS-1$
        if (duration != null) {
          return formatDuration(duration.getIntValue());
        }
        return ""; //$NON-NLS-1$
      }
      case 6:
        return job.getDisplayValue("status"); //$NON-NLS-1$
    }
    return null;
  }

  /**
   * Picks the largest non-zero unit and drops the parts below seconds. For example, 3725500 ms
   * gives durationSec 3725, hr 1, mn 2, sec 5 and the hours message with (1, 2, 5). 65000 gives
   * the minutes message with (1, 5). 500 gives durationSec 0 and the milliseconds message with
   * 500.
   */
  private String formatDuration(long duration) {
    long durationSec = duration / 1000;
    int hr = (int) (durationSec / 3600);
    // Minutes and seconds are taken modulo 60 so they stay within 0-59 under the larger unit.
    int mn = (int) ((durationSec / 60) % 60);
    int sec = (int) (durationSec % 60);
    int ms = (int) (duration % 1000);
    if (hr > 0) {
      return NLS.bind(ServerUIMessages.ServersView_durationHours, new Object[] { hr, mn, sec });
    } else if (mn > 0) {
      return NLS.bind(ServerUIMessages.ServersView_durationMinutes, new Object[] { mn, sec });
    } else if (durationSec > 0) {
      return NLS.bind(ServerUIMessages.ServersView_durationSeconds, new Object[] { sec });
    } else {
      return NLS.bind(ServerUIMessages.ServersView_durationMilliseconds, new Object[] { ms });
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.
   * Object, int)
   */
  public Image getColumnImage(Object element, int columnIndex) {
    // Only column 0 carries an icon; every other column gets null.
    switch (columnIndex) {
      case 0:
        if (element instanceof ServerDescription) {
          ServerDescription desc = (ServerDescription) element;
          // Status 1 and 2 get the ok and not-ok server icons; 0 and any other code get the plain
          // server icon.
          switch (desc.getStatus()) {
            case 1:
              return ServerUIPlugin.getImage(ServerUIImages.SERVER_OK);
            case 2:
              return ServerUIPlugin.getImage(ServerUIImages.SERVER_NOTOK);
          }
          return ServerUIPlugin.getImage(ServerUIImages.SERVER);
        } else if (element instanceof ServerApplication) {
          return ServerUIPlugin.getImage(ServerUIImages.APPLICATION);
        } else if (element instanceof ServerJob) {
          ServerJob job = (ServerJob) element;
          Job.Status status = job.getStatus();
          if (status == Job.Status.RUNNING) {
            return ServerUIPlugin.getImage(ServerUIImages.JOB_RUNNING);
          } else if (status == Job.Status.ABORTED || status == Job.Status.FAILED) {
            return ServerUIPlugin.getImage(ServerUIImages.JOB_NOTOK);
          } else if (status == Job.Status.PROCESSED) {
            // A processed job gets the ok icon only when its solution type is one of these three;
            // any other type, including null, falls through to the plain job icon.
            Solution.Type solutionType = job.getSolutionType();
            if (solutionType == Solution.Type.SOLUTION
                || solutionType == Solution.Type.RELAXED_SOLUTION
                || solutionType == Solution.Type.FEASIBLE_SOLUTION) {
              return ServerUIPlugin.getImage(ServerUIImages.JOB_OK);
            }
          }
          return ServerUIPlugin.getImage(ServerUIImages.JOB);
        }
        // Unknown element types in column 0 reach the final null.
        break;
      default:
        return null;
    }
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.eclipse.jface.viewers.ITableFontProvider#getFont(java.lang.Object,
   * int)
   */
  public Font getFont(Object element, int columnIndex) {
    if (element instanceof ServerDescription) {
      ServerDescription desc = (ServerDescription) element;
      // Only the default server is bold, and only in column 0.
      if (desc.isDefault() && columnIndex == 0) {
        return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
      }
    }
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.eclipse.jface.viewers.ITableColorProvider#getForeground(java.lang.
   * Object, int)
   */
  public Color getForeground(Object element, int columnIndex) {
    if (element instanceof ServerDescription) {
      ServerDescription desc = (ServerDescription) element;
      // Servers still at status 0 are grey in every column; all other rows keep the viewer's
      // default foreground.
      if (desc.getStatus() == 0) {
        return _lightGreyColor;
      }
    }
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.eclipse.jface.viewers.ITableColorProvider#getBackground(java.lang.
   * Object, int)
   */
  public Color getBackground(Object element, int columnIndex) {

    if (element instanceof ServerJob) {
      ServerJob job = (ServerJob) element;
      Job.Status status = job.getStatus();
      // Every job row is colored: failed or aborted red, processed green, and any other status,
      // such as running or queued, blue.
      if (status == Job.Status.ABORTED || status == Job.Status.FAILED) {
        return _redColor;
      } else if (status == Job.Status.PROCESSED) {
        return _greenColor;
      } else {
        return _blueColor;
      }
    }

    // Servers and applications keep the default background.
    return null;
  }
}
