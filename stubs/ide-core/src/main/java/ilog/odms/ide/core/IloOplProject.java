/* Stand-in for the host IDE (see README): only what the server plug-in calls. */
package ilog.odms.ide.core;

import ilog.odms.ide.internal.core.IloElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A project with the OPL nature. Its run configurations are read from, and written to, the
 * project's .oplproject file:
 * &lt;oplproject>&lt;runConfig name="n" default="true">&lt;ref path="a.mod"/>&lt;/runConfig>&lt;/oplproject>
 */
public class IloOplProject extends IloElement implements IloProject, IloRunConfigContainer {
  public static final String DESCRIPTION = ".oplproject";

  public IloOplProject(IProject project) {
    super(PROJECT, project.getName(), null, project);
  }

  private IFile getDescriptionFile() {
    return ((IProject) getResource()).getFile(DESCRIPTION);
  }

  private Document load() throws IloProjectModelException {
    try {
      File file = getDescriptionFile().getLocation().toFile();
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      if (!file.exists() || file.length() == 0) {
        Document document = factory.newDocumentBuilder().newDocument();
        document.appendChild(document.createElement("oplproject"));
        return document;
      }
      return factory.newDocumentBuilder().parse(file);
    } catch (Exception e) {
      throw new IloProjectModelException("cannot read " + getDescriptionFile().getFullPath(), e);
    }
  }

  private void save(Document document) throws IloProjectModelException {
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      transformer.transform(new DOMSource(document), new StreamResult(out));
      IFile file = getDescriptionFile();
      if (file.exists())
        file.setContents(new ByteArrayInputStream(out.toByteArray()), true, false, null);
      else
        file.create(new ByteArrayInputStream(out.toByteArray()), true, null);
    } catch (Exception e) {
      throw new IloProjectModelException("cannot write " + getDescriptionFile().getFullPath(), e);
    }
  }

  public IloRunConfig[] getRunConfigs() throws IloProjectModelException {
    List<IloRunConfig> result = new ArrayList<IloRunConfig>();
    NodeList nodes = load().getElementsByTagName("runConfig");
    for (int i = 0; i < nodes.getLength(); i++) {
      Element rc = (Element) nodes.item(i);
      List<String> refs = new ArrayList<String>();
      NodeList refNodes = rc.getElementsByTagName("ref");
      for (int j = 0; j < refNodes.getLength(); j++)
        refs.add(((Element) refNodes.item(j)).getAttribute("path"));
      result.add(new IloRunConfig(this, rc.getAttribute("name"), "true".equals(rc.getAttribute("default")), refs));
    }
    return result.toArray(new IloRunConfig[0]);
  }

  public IloRunConfig getRunConfig(String name) throws IloProjectModelException {
    for (IloRunConfig rc : getRunConfigs())
      if (rc.getElementName().equals(name))
        return rc;
    return null;
  }

  /** @return the run configuration marked default, else the first one, else null */
  public IloRunConfig getDefaultRunConfig() throws IloProjectModelException {
    IloRunConfig[] rcs = getRunConfigs();
    for (IloRunConfig rc : rcs)
      if (rc.isDefault())
        return rc;
    return rcs.length > 0 ? rcs[0] : null;
  }

  @Override
  public IloProjectElement[] getChildren() {
    try {
      return getRunConfigs();
    } catch (IloProjectModelException e) {
      return new IloProjectElement[0];
    }
  }

  /** @return the file at that project-relative path, or null when there is none */
  public IloProjectElement findElement(String projectRelativePath) {
    IFile file = ((IProject) getResource()).getFile(projectRelativePath);
    return file.exists() ? new IloFile(this, file) : null;
  }

  public void addRunConfig(String name) throws IloProjectModelException {
    Document document = load();
    Element rc = document.createElement("runConfig");
    rc.setAttribute("name", name);
    document.getDocumentElement().appendChild(rc);
    save(document);
  }

  void addRefs(String runConfig, String[] paths) throws IloProjectModelException {
    Document document = load();
    NodeList nodes = document.getElementsByTagName("runConfig");
    for (int i = 0; i < nodes.getLength(); i++) {
      Element rc = (Element) nodes.item(i);
      if (rc.getAttribute("name").equals(runConfig))
        for (String path : paths) {
          Element ref = document.createElement("ref");
          ref.setAttribute("path", path);
          rc.appendChild(ref);
        }
    }
    save(document);
  }
}
