/*
 * Describes one configured server: its name, location, login, password, group, default flag and
 * the applications last read from it. Servers are stored as one preference value under oplServers,
 * with entries separated by ';' and fields by ','. getServers parses that value with the string
 * constructor, and getPreferenceString writes an entry back, hex-encoding the password in the
 * platform charset. computeInfo connects through getCplexServer and rebuilds the application and
 * job tree, recording the outcome in the status. Two descriptions are equal when name and location
 * match.
 */
package ilog.odms.ide.server.ui.core;

import com.ibm.icu.util.ULocale;
import com.ibm.ilog.optim.server.client.Application;
import com.ibm.ilog.optim.server.client.CplexServer;
import com.ibm.ilog.optim.server.client.CplexServerFactory;
import com.ibm.ilog.optim.server.client.Job;

import ilog.odms.ide.server.ui.ServerUIPlugin;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Server model element containing name and location
 */
public class ServerDescription {

  private String _name;
  private String _location;
  private String _login;
  private String _password;
  private String _group;
  private boolean _default;
  /**
   * 0 until computeInfo runs, 1 once computeInfo has created the server client, 2 if computeInfo
   * failed.
   */
  private int _status;
  private ServerApplication[] _applications = null;

  public ServerDescription(String name, String location, boolean isDefault) {
    _name = name;
    _location = location;
    _default = isDefault;
    _status = 0;
  }

  /**
   * Constructor for preference values
   */
  public ServerDescription(String prefString) {
    // At least three fields are required, or indexing fails. String.split drops trailing empty
    // fields, so srv,loc,n,,, (what getPreferenceString writes with no login, password or group)
    // splits into three items and leaves login, password and group null. srv,loc,d,bob gives login
    // bob and default true.
    String[] items = prefString.split(",");
    _name = items[0];
    _location = items[1];
    _default = "d".equals(items[2]);

    if (items.length >= 4) {
      _login = items[3];

      if (items.length >= 5) {
        _password = decode(items[4]);
        
        if (items.length >= 6) {
        	_group = items[5];
        }
      }
    }
  }

  /**
   * @return the name
   */
  public String getName() {
    return _name;
  }
  
  /**
   * @return the name to display
   */
  public String getDisplayName() {
    // Gives login@name when a non-empty login is set, e.g. bob@srv, and otherwise just the name;
    // the location is not part of it.
    StringBuilder builder = new StringBuilder();
    // Prepend login if defined
    String login = getLogin();
    if (login != null && !"".equals(login)) {
      builder.append(login);
      builder.append('@');
    }
    // Add server address
    builder.append(getName());
    return builder.toString();
  }

  /**
   * @return the server location
   */
  public String getLocation() {
    return _location;
  }
  
  /**
   * @return the login
   */
  public String getLogin() {
    return _login;
  }
  
  /**
   * @return the password
   */
  public String getPassword() {
    return _password;
  }
  
  /**
   * @return the group
   */
  public String getGroup() {
  	return _group;
  }
  
  /**
   * @return the default value
   */
  public boolean isDefault() {
    return _default;
  }
  
  /**
   * Sets the login
   */
  public void setLogin(String login) {
    _login = login;
  }
  
  /**
   * Sets the password
   */
  public void setPassword(String password) {
    _password = password;
  }
  
  /**
   * @return the applications
   */
  public ServerApplication[] getApplications() {
    return _applications;
  }
  
  /**
   * Sets the group
   */
  public void setGroup(String group) {
  	_group = group;
  }
  
  /**
   * Sets the name
   */
  public void setName(String name) {
    _name = name;
  }
  
  /**
   * Sets the default value
   */
  public void setDefault(boolean value) {
    _default = value;
  }
  
  /**
   * Defines the server location
   */
  public void setLocation(String location) {
    _location = location;
  }

  /**
   * @return the status
   */
  public int getStatus() {
    return _status;
  }

  public ServerJob createServerJob(ServerDescription desc, ServerApplication app, Job job) {
    return new ServerJob(desc, app, job);
  }
  
  /**
   * Computes the server description
   */
  public void computeInfo() {
	// Status becomes 1 as soon as the client is created, before the applications are read. Any
	// Throwable afterwards sets 2 and leaves _applications as it was, while a successful read
	// replaces the array whole. Applications without jobs are kept with a null job array.
	try {
      CplexServer server = getCplexServer();
      _status = 1;
      List<ServerApplication> apps = new ArrayList<ServerApplication>();
      Application[] applications = server.getDeployedApplications();
      Application application;
      String appName;
      ServerApplication serverApplication;
      ServerJob currJob;
      Job[] jobs;
      int appsSize = applications.length;

      for (int app = 0; app < appsSize; ++app) {
        application = applications[app];
        appName = application.getName();
        jobs = application.getJobs();
        int jobsSize = jobs.length;
        serverApplication = new ServerApplication(appName, this);
        apps.add(serverApplication);
        
        if (jobsSize > 0) {
          List<ServerJob> fjobs = new ArrayList<ServerJob>();
          for (int jobidx = 0; jobidx < jobsSize; ++jobidx) {
            currJob = createServerJob(this, serverApplication, jobs[jobidx]);          
            fjobs.add(currJob);
          }
          serverApplication.setJobs(fjobs.toArray(new ServerJob[fjobs.size()]));
        }
      }

      _applications = apps.toArray(new ServerApplication[apps.size()]);
    } catch (Throwable e) {
      _status = 2;
    }
  }

  private static String toHexString(byte[] ba) {
    StringBuilder str = new StringBuilder();
    // Each byte is written with %x, lowercase and without separators; a negative byte is formatted
    // as its 8-bit value, e.g. -1 gives ff.
    Formatter formatter = new Formatter(str, ULocale.getDefault().toLocale());
    for (int i = 0; i < ba.length; i++) {
      formatter.format("%x", ba[i]);
    }  
    formatter.close();
    return str.toString();
  }
  
  /**
   * Reads the string two hex digits at a time, so its length must be even. For example, 4142 gives
   * the bytes 0x41 0x42, which an ASCII-compatible default charset decodes as AB.
   */
  private static String fromHexString(String hex) {
    // collect the bytes first so that multi-byte characters are decoded like they were encoded
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < hex.length(); i = i + 2) {
      bytes[i / 2] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
    }
    return new String(bytes, Charset.defaultCharset());
  }
  
  /**
   * Encodes a given string
   */
  public static String encode(String password) {
    try {
      // Encoding and decoding both use the platform default charset, so a stored password reads
      // back the same only under a matching default.
      return toHexString(password.getBytes(Charset.defaultCharset().name()));
    } catch (UnsupportedEncodingException e) {
      // should never happen with local encoding
      return "";
    }
  }
  
  /**
   * Decodes a given string
   */
  public static String decode(String password) {
  	return fromHexString(password);
  }

  /**
   * @return the server as a string for the preference store as: name,location,default,login,password,group  
   */
  public String getPreferenceString() {
    // Always writes six comma-separated fields, with a null login, password or group as an empty
    // field, e.g. srv,loc,n,,, for a non-default server with none of them. No value may contain
    // ',' or ';', since those separate fields and servers.
    StringBuilder builder = new StringBuilder();
    builder.append(getName());
    builder.append(',');
    builder.append(getLocation());
    builder.append(',');
    builder.append(isDefault() ? "d" : "n");
    builder.append(',');
    String login = getLogin();
    if (login != null) {
      builder.append(login);
    }
    builder.append(',');
    String password = getPassword();
    if (password != null) {
      builder.append(encode(password));
    }
    builder.append(',');
    String group = getGroup();
    if (group != null && !"".equals(group)) {
    	builder.append(group);
    }
    return builder.toString();
  }

  public static List<ServerDescription> getServers(IPreferenceStore store) {
    List<ServerDescription> servers = new ArrayList<ServerDescription>();
    // An empty or absent preference yields an empty list.
    String serversPref = store.getString("oplServers");
    
    if (serversPref.length() == 0) {
      return servers;
    }
    
    String[] parts = serversPref.split(";");
    int size = parts.length;

    for (int idx = 0; idx < size; ++idx) {
      servers.add(new ServerDescription(parts[idx]));
    }

    return servers;
  }

  /**
   * @return true if the server is reachable
   */
  @SuppressWarnings("deprecation")
  public boolean isReachable(String server) {
    // The argument must be a URL. Its host is resolved and probed with a 2000 ms timeout, and an
    // unknown host or malformed URL (an IOException) gives false.
    try {
      URL url = new URL(server);
      InetAddress address = InetAddress.getByName(url.getHost());
      return address.isReachable(2000);
    } catch (UnknownHostException e) {
    } catch (IOException e) {
    }
    return false;
  }
  
  /**
   * @return true if the same name and location as the default server
   */
  public static boolean isDefaultServer(ServerDescription server) {
    if (server == null) {
      return false;
    }
    // Compares by name and location only, so a description with a different login or group still
    // counts as the default.
    return server.equals(ServerUIPlugin.getDefault().getDefaultServer());
  }
  
  @Override
  public boolean equals(Object aThat) {
    if (this == aThat) {
      return true;
    }
    if (!(aThat instanceof ServerDescription)) {
      return false;
    }
    ServerDescription that = (ServerDescription) aThat;

    // Null-safe equality on name and location; login, password, group, default flag and status are
    // ignored.
    return ((this._name == null? that._name == null : this._name.equals(that._name)) && (this._location == null? that._location == null : this._location.equals(that._location)));
  }

  /**
    * @return the cplex server
    */
  public CplexServer getCplexServer() {
  	// Creates a new client on every call from the current location, login and password.
  	return CplexServerFactory.createCplexServer(getLocation(), getLogin(), getPassword());
  }
}
