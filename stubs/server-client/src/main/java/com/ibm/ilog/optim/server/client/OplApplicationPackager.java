/* Stand-in for the optimization server client library and its server (see README): the server lives in this JVM. */
package com.ibm.ilog.optim.server.client;

import com.ibm.ilog.optim.server.client.exception.NotValidProjectException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

/** Packs every file under a project folder, by project-relative path. */
public class OplApplicationPackager {
  private final String _name;
  private final Map<String, byte[]> _files = new TreeMap<String, byte[]>();

  OplApplicationPackager(String name, File projectFolder) throws NotValidProjectException, IOException {
    if (!new File(projectFolder, ".oplproject").isFile())
      throw new NotValidProjectException(projectFolder + " holds no .oplproject file");
    _name = name;
    Path root = projectFolder.toPath();
    try (Stream<Path> paths = Files.walk(root)) {
      for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator)
        _files.put(root.relativize(path).toString().replace(File.separatorChar, '/'), Files.readAllBytes(path));
    }
  }

  String getName() {
    return _name;
  }

  Map<String, byte[]> getFiles() {
    return _files;
  }

  /** A hash of the packed names and contents: the same files give the same checksum. */
  public String getChecksum() {
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-1");
      for (Map.Entry<String, byte[]> file : _files.entrySet()) {
        digest.update(file.getKey().getBytes(StandardCharsets.UTF_8));
        digest.update((byte) 0);
        digest.update(file.getValue());
        digest.update((byte) 0);
      }
      StringBuilder hex = new StringBuilder();
      for (byte b : digest.digest())
        hex.append(String.format("%02x", b));
      return hex.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
