/*
 * Rewrites each jar in the folder named by the first argument, replacing the original only when
 * its manifest changes. For every jar, the manifest and the set of class packages are read first,
 * and then one of three branches runs: build bundle headers, mark some imports optional, or return
 * untouched. A changed jar is copied entry by entry under the new manifest into a ".tmp" sibling,
 * which is then moved over the original.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Makes OSGi bundles of the plain jars of a plugins folder: a jar with no Bundle-SymbolicName gets
 * a manifest that exports each of its packages at the jar's major.minor.0 version. commons-jxpath
 * gets its imports of servlet, beanutils and jdom packages marked optional.
 * Usage: java Wrap.java FOLDER
 */
public class Wrap {
  public static void main(String[] args) throws IOException {
    try (Stream<Path> jars = Files.list(Path.of(args[0]))) {
      // Casting the stream's iterator to Iterable lets the loop body throw IOException, which a
      // forEach lambda could not; only direct children are visited, not subfolders.
      for (Path jar : (Iterable<Path>) jars.filter(p -> p.toString().endsWith(".jar"))::iterator)
        wrap(jar);
    }
  }

  static void wrap(Path jar) throws IOException {
    Manifest manifest;
    TreeSet<String> packages = new TreeSet<>();
    try (JarFile file = new JarFile(jar.toFile())) {
      manifest = file.getManifest() != null ? file.getManifest() : new Manifest();
      // Classes in the default package have no slash and are skipped, so a jar with only such
      // classes gets no Export-Package.
      file.stream().map(JarEntry::getName).filter(n -> n.endsWith(".class") && n.contains("/"))
          .forEach(n -> packages.add(n.substring(0, n.lastIndexOf('/')).replace('/', '.')));
    }
    Attributes main = manifest.getMainAttributes();
    String fileName = jar.getFileName().toString();
    if (main.getValue("Bundle-SymbolicName") == null) {
      // For "fop-2.9.jar", group 1 is "fop", group 2 is "2" and group 3 is "9"; a name without a
      // dotted version after a hyphen leaves the jar unchanged.
      Matcher m = Pattern.compile("(.*)-(\\d+)\\.(\\d+).*\\.jar").matcher(fileName);
      if (!m.matches())
        return;
      String name = m.group(1).startsWith("batik-") ? "org.apache.batik." + m.group(1).substring(6).replace('-', '.')
          : m.group(1).equals("xmlgraphics-commons") ? "org.apache.xmlgraphics" : m.group(1);
      // Parsing drops leading zeros, so "01" and "5" give version "1.5.0".
      String version = Integer.parseInt(m.group(2)) + "." + Integer.parseInt(m.group(3)) + ".0";
      main.putValue("Manifest-Version", "1.0");
      main.putValue("Bundle-ManifestVersion", "2");
      main.putValue("Bundle-SymbolicName", name);
      main.putValue("Bundle-Version", version);
      List<String> exports = new ArrayList<>();
      packages.forEach(p -> exports.add(p + ";version=\"" + version + "\""));
      if (!exports.isEmpty())
        main.putValue("Export-Package", String.join(",", exports));
      main.putValue("DynamicImport-Package", "*");
    } else if (fileName.startsWith("commons-jxpath") && !main.getValue("Import-Package").contains("optional")) {
      List<String> imports = new ArrayList<>();
      // The lookahead splits only on commas followed by an even number of quotes, so
      // `a;version="[1,2)",b` yields two entries, not three.
      for (String imported : main.getValue("Import-Package").split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)"))
        imports.add(imported.matches("(javax\\.servlet|org\\.apache\\.commons\\.beanutils|org\\.jdom).*")
            ? imported + ";resolution:=optional" : imported);
      main.putValue("Import-Package", String.join(",", imports));
    } else {
      return;
    }
    Path wrapped = jar.resolveSibling(fileName + ".tmp");
    try (JarFile file = new JarFile(jar.toFile());
        JarOutputStream out = new JarOutputStream(Files.newOutputStream(wrapped), manifest)) {
      for (JarEntry entry : (Iterable<JarEntry>) file.stream()::iterator) {
        // The manifest was already written by the JarOutputStream constructor, and writing it
        // again would duplicate the entry.
        if (entry.getName().equalsIgnoreCase("META-INF/MANIFEST.MF"))
          continue;
        // A fresh entry carries only the name, so size and compression are recomputed on write.
        out.putNextEntry(new JarEntry(entry.getName()));
        try (InputStream in = file.getInputStream(entry)) {
          in.transferTo(out);
        }
      }
    }
    Files.move(wrapped, jar, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
  }
}
