package ilog.odms.ide.server.ui.views;

import ilog.odms.ide.server.ui.core.JobField;
import ilog.odms.ide.server.ui.core.ServerJob;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Filter that removes jobs not started on the local host.
 */
public class ServersViewerUserJobsFilter extends ViewerFilter {

  public static String MACHINEID;
  public static String MACHINEID_KEY = "MACHINE_ID"; //$NON-NLS-1$
  
  static {
    // The local address is resolved once at class load. If resolution fails, the loopback address
    // stands for this machine.
    try {
      InetAddress addr = InetAddress.getLocalHost();
      MACHINEID = addr.getHostAddress();
    } catch (UnknownHostException exc) {
      MACHINEID = InetAddress.getLoopbackAddress().getHostAddress();
    }
  }

  @Override
  public boolean select(Viewer viewer, Object parentElement, Object element) {

    if (element instanceof ServerJob) {
      ServerJob job = (ServerJob) element;
      JobField machineId = job.getField("machineid"); //$NON-NLS-1$
      // A job passes only when its machineid field equals this host's IP address string as given
      // by getHostAddress.
      return MACHINEID.equals(machineId.getStringValue());
    }
    return true;
  }
}
