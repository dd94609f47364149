package ilog.odms.ide.server.ui;

import com.ibm.ilog.optim.server.client.Application;
import com.ibm.ilog.optim.server.client.CplexServerFactory;
import com.ibm.ilog.optim.server.client.Job;

import ilog.odms.ide.server.ui.core.ServerDescription;
import ilog.odms.ide.server.ui.preferences.ServersPreferencePage;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** Helpers of the tests: servers in the preference store, the sample project, waiting, reflection. */
public class TestUtil {
  private static int _lastPort = 9000;

  /** A server of the stand-in on this machine, at a location no other test uses. */
  public static ServerDescription newServer(String name, boolean isDefault) {
    return new ServerDescription(name, "https://localhost:" + (++_lastPort) + "/odme", isDefault);
  }

  public static ServerDescription findServer(String name) {
    for (ServerDescription server : ServerUIPlugin.getDefault().getServers())
      if (server.getName().equals(name))
        return server;
    return null;
  }

  public static void setServers(ServerDescription... servers) {
    ServersPreferencePage.saveServers(ServerUIPlugin.getDefault().getPreferenceStore(), ServerUIPlugin.getDefault().getPreferenceKey(),
        Arrays.asList(servers));
  }

  /** Imports a copy of the sample project, as File > Import > Existing Projects does. */
  public static IProject importSample(String name) throws IOException, CoreException {
    Path source = Path.of(System.getProperty("serverui.example"));
    Path copy = Files.createTempDirectory("sample").resolve(name);
    copyTree(source, copy);
    IWorkspace workspace = ResourcesPlugin.getWorkspace();
    IProjectDescription description = workspace.loadProjectDescription(new org.eclipse.core.runtime.Path(copy.resolve(".project").toString()));
    description.setName(name);
    IProject project = workspace.getRoot().getProject(name);
    project.create(description, null);
    project.open(null);
    return project;
  }

  /** Handles the UI events and posted runnables that are waiting. */
  public static void dispatch() {
    while (Display.getCurrent().readAndDispatch()) {
    }
  }

  /** Runs the UI event loop until the condition holds, or fails after the timeout. */
  public static void waitUntil(String what, long millis, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + millis;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("timed out waiting for " + what);
      dispatch();
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  public interface DialogAction<T> {
    void run(T dialog) throws Exception;
  }

  /** Acts on the next shell of that class of dialog (its data) once it opens, then closes it. */
  public static <T> void onDialog(Class<T> type, DialogAction<T> action) {
    Display display = Display.getCurrent();
    Runnable[] poll = new Runnable[1];
    poll[0] = () -> {
      for (Shell shell : display.getShells())
        if (type.isInstance(shell.getData()) && shell.isVisible()) {
          try {
            action.run(type.cast(shell.getData()));
          } catch (Exception e) {
            throw new AssertionError(e);
          }
          if (!shell.isDisposed())
            shell.close();
          return;
        }
      display.timerExec(100, poll[0]);
    };
    display.timerExec(100, poll[0]);
  }

  /** Runs the action, then waits for the error dialog that it opens and closes it. */
  public static void expectErrorDialog(String what, Runnable action) {
    boolean[] shown = new boolean[1];
    onDialog(ErrorDialog.class, dialog -> shown[0] = true);
    action.run();
    waitUntil("an error dialog: " + what, 20000, () -> shown[0]);
  }

  private static Field field(Object target, String name) throws NoSuchFieldException {
    for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
      for (Field field : c.getDeclaredFields())
        if (field.getName().equals(name)) {
          field.setAccessible(true);
          return field;
        }
    throw new NoSuchFieldException(name);
  }

  public static Object get(Object target, String name) throws ReflectiveOperationException {
    return field(target, name).get(target);
  }

  public static void setField(Object target, String name, Object value) throws ReflectiveOperationException {
    field(target, name).set(target, value);
  }

  public static Object call(Object target, String name, Object... args) throws ReflectiveOperationException {
    for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
      for (Method method : c.getDeclaredMethods())
        if (method.getName().equals(name) && method.getParameterCount() == args.length) {
          method.setAccessible(true);
          return method.invoke(target, args);
        }
    throw new NoSuchMethodException(name);
  }

  /** Pastes a path into the native file dialog that is about to open, as a user does, and accepts it. */
  public static void typeInFileDialog(String path) {
    Clipboard clipboard = new Clipboard(Display.getCurrent());
    clipboard.setContents(new Object[] { path }, new Transfer[] { TextTransfer.getInstance() });
    new Thread(() -> {
      try {
        Thread.sleep(1500);
        for (String key : new String[] { "ctrl+l", "ctrl+a", "ctrl+v", "Return" }) {
          new ProcessBuilder("xdotool", "key", key).inheritIO().start().waitFor();
          Thread.sleep(400);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }).start();
  }

  /** Deploys a copy of the sample's files (less the .mod file when withModel is false) on a server. */
  public static Application deploy(ServerDescription server, String name, boolean withModel) throws Exception {
    Path folder = Files.createTempDirectory("app").resolve("transport");
    copyTree(Path.of(System.getProperty("serverui.example")), folder);
    if (!withModel)
      Files.delete(folder.resolve("transport.mod"));
    return server.getCplexServer().deploy(CplexServerFactory.createApplicationPackager(name, folder.toFile()));
  }

  private static void copyTree(Path source, Path copy) throws IOException {
    try (var paths = Files.walk(source)) {
      for (Path path : (Iterable<Path>) paths::iterator)
        Files.copy(path, copy.resolve(source.relativize(path).toString()));
    }
  }

  public static Job submit(Application application, String runConfig, String machine) {
    Properties properties = new Properties();
    properties.put("MACHINE_ID", machine);
    properties.put("PROJECT_NAME", "transport");
    return application.submit(runConfig, properties);
  }

  public static void waitFor(Job job, Job.Status status) {
    waitUntil("job " + job.getId() + " " + status, 20000, () -> {
      try {
        return job.getStatus() == status;
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    });
  }

  /** Sets how long the server stand-in runs each job from now on. */
  public static void setRunMillis(long millis) {
    System.setProperty("optim.server.stub.runMillis", String.valueOf(millis));
  }

  public static File tempFile(String suffix) throws IOException {
    File file = File.createTempFile("serverui", suffix);
    file.deleteOnExit();
    return file;
  }
}
