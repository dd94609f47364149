/* Stand-in for the optimization server client library and its server (see README): the server lives in this JVM. */
package com.ibm.ilog.optim.server.client;

import com.ibm.ilog.optim.server.client.exception.NotValidProjectException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CplexServerFactory {
  /** One server per location string, kept while the JVM lives. */
  private static final Map<String, CplexServer> SERVERS = new HashMap<String, CplexServer>();

  /** Logins and passwords are accepted as given: this is a plain stand-in for sign-in. */
  public static synchronized CplexServer createCplexServer(String location, String login, String password) {
    CplexServer server = SERVERS.get(location);
    if (server == null) {
      server = new CplexServer(location);
      SERVERS.put(location, server);
    }
    return server;
  }

  public static OplApplicationPackager createApplicationPackager(String applicationName, File projectFolder)
      throws NotValidProjectException, IOException {
    return new OplApplicationPackager(applicationName, projectFolder);
  }
}
