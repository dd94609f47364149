/*
 * Tests the Servers preference page, its add/edit dialog, the preference string of a server, XML
 * import and export, and the workbench Servers menu with its commands. Each test builds the page
 * on a private hidden shell and reads the page's private fields by reflection. Dialogs that a call
 * opens modally are answered by onDialog watchers, which must be armed before that call. The
 * server list in the preference store is emptied before and after every test, because the page
 * loads its list from the store and the menu follows the store.
 */
package ilog.odms.ide.server.ui.preferences;

import static ilog.odms.ide.server.ui.TestUtil.call;
import static ilog.odms.ide.server.ui.TestUtil.get;
import static ilog.odms.ide.server.ui.TestUtil.onDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ilog.odms.ide.server.ui.ServerUIMessages;
import ilog.odms.ide.server.ui.ServerUIPlugin;
import ilog.odms.ide.server.ui.TestUtil;
import ilog.odms.ide.server.ui.core.ServerDescription;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.handlers.RadioState;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PreferencesTest {
  private Shell _shell;

  @Before
  public void setUp() {
    // The page reads the store when it is created, so any servers left over would change the
    // indices the tests rely on.
    TestUtil.setServers();
    _shell = new Shell(PlatformUI.getWorkbench().getDisplay());
  }

  @After
  public void tearDown() {
    _shell.dispose();
    TestUtil.setServers();
  }

  private ServersPreferencePage openPage() {
    ServersPreferencePage page = new ServersPreferencePage();
    page.init(PlatformUI.getWorkbench());
    // Creating the control on the hidden shell builds the table and buttons that the reflective
    // reads expect, without any preference dialog.
    page.createControl(_shell);
    return page;
  }

  @SuppressWarnings("unchecked")
  private static List<ServerDescription> servers(ServersPreferencePage page) throws ReflectiveOperationException {
    return (List<ServerDescription>) get(page, "_servers");
  }

  private static String stored() {
    // The raw stored value, which stays empty until performOk saves.
    return ServerUIPlugin.getDefault().getPreferenceStore().getString("oplServers");
  }

  private static void select(ServersPreferencePage page, ServerDescription... servers) throws ReflectiveOperationException {
    ((CheckboxTableViewer) get(page, "_serversViewer")).setSelection(new StructuredSelection(servers));
  }

  /** Checks a row as a click on its check box does. */
  private static void check(ServersPreferencePage page, ServerDescription server) throws ReflectiveOperationException {
    Table table = (Table) get(page, "_table");
    for (TableItem item : table.getItems())
      if (item.getData() == server) {
        // setChecked fires no event, so a Selection event with detail CHECK is sent by hand, as a
        // click on the box would send it.
        item.setChecked(true);
        Event event = new Event();
        event.detail = SWT.CHECK;
        event.item = item;
        table.notifyListeners(SWT.Selection, event);
      }
  }

  /** Answers the next add or edit dialog with these texts, then presses OK. */
  private static void answerServerDialog(String name, String location, String login) {
    // The watcher fills all four fields, so the password is saved too, then presses OK.
    onDialog(AddServerDialog.class, dialog -> {
      ((Text) get(dialog, "_nickname")).setText(name);
      ((Text) get(dialog, "_locationText")).setText(location);
      ((Text) get(dialog, "_loginText")).setText(login);
      ((Text) get(dialog, "_passwordText")).setText("secret");
      call(dialog, "okPressed");
    });
  }

  @Test
  public void serversPageAddsEditsRemovesAndSavesServersOnOk() throws Exception {
    ServersPreferencePage page = openPage();
    answerServerDialog("prod", "https://prod:8443/odme", "ann");
    page.addServer();
    // Localhost is added second, so it sits at index 1 until it is renamed.
    page.addLocalServer();
    Button addLocal = (Button) get(page, "_addLocal");
    assertFalse("add local server is disabled once Localhost exists", addLocal.isEnabled());
    select(page, servers(page).get(1));
    // The edit renames Localhost to local and sets a login, which the Login column (index 2)
    // shows.
    answerServerDialog("local", "https://localhost:8080/odme", "bob");
    page.editServer();
    assertEquals("local", servers(page).get(1).getName());
    ServerDescription local = servers(page).get(1);
    assertEquals("the Login column", "bob", Arrays.stream(((Table) get(page, "_table")).getItems())
        .filter(item -> item.getData() == local).findFirst().get().getText(2));
    // Until OK, the page changes only its own list.
    assertTrue(stored().isEmpty());

    assertTrue(page.performOk());
    List<ServerDescription> saved = ServerDescription.getServers(ServerUIPlugin.getDefault().getPreferenceStore());
    assertEquals(2, saved.size());
    assertEquals("prod", saved.get(0).getName());
    // The first server added is the default, and its password comes back from the store.
    assertTrue(saved.get(0).isDefault());
    assertEquals("secret", saved.get(0).getPassword());
    // The display name is login@name.
    assertEquals("bob@local", saved.get(1).getDisplayName());

    ServersPreferencePage again = openPage();
    assertEquals(2, servers(again).size());
    select(again, servers(again).get(0));
    again.removeServers();
    // After cancel the removal is not saved, so two servers remain in the store.
    again.performCancel();
    assertEquals("cancel writes nothing", 2, ServerDescription.getServers(ServerUIPlugin.getDefault().getPreferenceStore()).size());
  }

  @Test
  public void defaultServerFollowsAddRemovalAndCheck() throws Exception {
    ServersPreferencePage page = openPage();
    answerServerDialog("a", "https://a:1/x", "u");
    page.addServer();
    answerServerDialog("b", "https://b:1/x", "u");
    page.addServer();
    answerServerDialog("c", "https://c:1/x", "u");
    page.addServer();
    List<ServerDescription> list = servers(page);
    assertTrue("the first server added becomes the default", list.get(0).isDefault());
    assertFalse(list.get(1).isDefault());

    // Checking c's box moves the default from a to c.
    check(page, list.get(2));
    assertFalse(list.get(0).isDefault());
    assertTrue(list.get(2).isDefault());

    select(page, list.get(2));
    // Removing the default leaves two servers and passes the default to the first one left.
    page.removeServers();
    assertEquals(2, list.size());
    assertTrue("the first remaining server becomes the default", list.get(0).isDefault());
    assertFalse(list.get(1).isDefault());

    select(page, list.get(1));
    // Removing a server that is not the default leaves a as the default.
    page.removeServers();
    assertTrue(list.get(0).isDefault());
  }

  @Test
  public void addingAnExistingNameIsRefused() throws Exception {
    ServersPreferencePage page = openPage();
    page.addLocalServer();
    // The empty action only closes the message that refuses the duplicate name.
    onDialog(org.eclipse.jface.dialogs.MessageDialog.class, dialog -> {
    });
    answerServerDialog("Localhost", "https://other:1/x", "u");
    page.addServer();
    assertEquals(1, servers(page).size());
    // Only the first Localhost remains, still at its local location.
    assertEquals("https://localhost:8080/odme", servers(page).get(0).getLocation());
  }

  @Test
  public void exportThenImportGivesTheSameServersWithAHexPassword() throws Exception {
    ServersPreferencePage page = openPage();
    page.addLocalServer();
    assertTrue(((Button) get(page, "_exportButton")).isEnabled());
    ServerDescription other = new ServerDescription("other", "https://other:2/x", false);
    other.setGroup("team");
    servers(page).add(other);
    File file = TestUtil.tempFile(".xml");
    // The temporary file is deleted so that it exists afterwards only if the export writes it.
    file.delete();
    TestUtil.typeInFileDialog(file.getPath());
    page.exportServers();
    String xml = Files.readString(file.toPath());
    // The password is written through ServerDescription.encode, never as plain text.
    assertTrue(xml, xml.contains("password=\"" + ServerDescription.encode("password") + "\""));
    assertFalse(xml.contains("\"password\""));

    ServersPreferencePage again = openPage();
    // Import opens a message dialog; pressing its first button lets the import continue.
    onDialog(org.eclipse.jface.dialogs.MessageDialog.class, dialog -> call(dialog, "buttonPressed", 0));
    TestUtil.typeInFileDialog(file.getPath());
    again.importServers();
    List<ServerDescription> imported = servers(again);
    assertEquals(2, imported.size());
    assertFalse("the imported Localhost disables add local server", ((Button) get(again, "_addLocal")).isEnabled());
    assertEquals("Localhost", imported.get(0).getName());
    assertTrue(imported.get(0).isDefault());
    // The encoded password is decoded on import, and the login that was never set stays null.
    assertEquals("password", imported.get(0).getPassword());
    assertEquals("team", imported.get(1).getGroup());
    assertNull(imported.get(1).getLogin());
  }

  @Test
  public void importTakesOnlyAnExactTrueAsDefault() throws Exception {
    File file = TestUtil.tempFile(".xml");
    // Only b's value is exactly "true"; a uses upper case and c uses another word.
    Files.writeString(file.toPath(), "<servers><server name=\"a\" location=\"https://a:1/x\" default=\"TRUE\"/>"
        + "<server name=\"b\" location=\"https://b:1/x\" default=\"true\"/>"
        + "<server name=\"c\" location=\"https://c:1/x\" default=\"yes\"/></servers>");
    ServersPreferencePage page = openPage();
    onDialog(org.eclipse.jface.dialogs.MessageDialog.class, dialog -> call(dialog, "buttonPressed", 0));
    TestUtil.typeInFileDialog(file.getPath());
    page.importServers();
    List<ServerDescription> imported = servers(page);
    assertEquals(3, imported.size());
    assertFalse(imported.get(0).isDefault());
    // Only an exact "true" makes a server the default, so only b is marked.
    assertTrue(imported.get(1).isDefault());
    assertFalse(imported.get(2).isDefault());
  }

  @Test
  public void preferenceStringKeepsEveryField() {
    ServerDescription full = new ServerDescription("n", "https://h:1/x", true);
    full.setLogin("l");
    // The non-ASCII password checks that the preference string keeps characters beyond ASCII.
    full.setPassword("p\u00e4ss");
    full.setGroup("g");
    ServerDescription back = new ServerDescription(full.getPreferenceString());
    assertEquals("n", back.getName());
    assertEquals("https://h:1/x", back.getLocation());
    assertTrue(back.isDefault());
    assertEquals("l", back.getLogin());
    assertEquals("p\u00e4ss", back.getPassword());
    assertEquals("g", back.getGroup());

    back = new ServerDescription(new ServerDescription("n", "https://h:1/x", false).getPreferenceString());
    assertFalse(back.isDefault());
    // Fields that were never set come back null, not empty.
    assertNull(back.getLogin());
    assertNull(back.getPassword());
    assertNull(back.getGroup());

    ServerDescription loginOnly = new ServerDescription("n", "https://h:1/x", false);
    loginOnly.setLogin("l");
    back = new ServerDescription(loginOnly.getPreferenceString());
    assertEquals("l", back.getLogin());
    // A login without a password round-trips on its own.
    assertNull(back.getPassword());
  }

  private static ControlDecoration decoration(Text text) throws ReflectiveOperationException {
    // The warning decoration is reached through the first Verify listener on the text field.
    return (ControlDecoration) get(text.getTypedListeners(SWT.Verify, VerifyListener.class).findFirst().get(), "_decoration");
  }

  @Test
  public void serverDialogWarnsAndDisablesOkWhileTheNameIsBad() throws Exception {
    ServersPreferencePage page = openPage();
    page.addLocalServer();
    AddServerDialog dialog = new AddServerDialog(_shell, page, false, null);
    // Without blocking, open returns at once, so the test can set texts and read the dialog's
    // state.
    dialog.setBlockOnOpen(false);
    dialog.open();
    try {
      Text name = (Text) get(dialog, "_nickname");
      Text location = (Text) get(dialog, "_locationText");
      Button ok = (Button) get(dialog, "okButton");
      name.setText("");
      // An empty name shows the invalid-field warning and disables OK.
      assertTrue(decoration(name).isVisible());
      assertEquals(ServerUIMessages.invalid_field, decoration(name).getDescriptionText());
      assertFalse(ok.isEnabled());
      name.setText("Localhost");
      // A name that is already saved is refused as well.
      assertEquals(ServerUIMessages.server_already_exists, decoration(name).getDescriptionText());
      assertFalse(ok.isEnabled());
      name.setText("fresh");
      assertFalse(decoration(name).isVisible());
      assertTrue(ok.isEnabled());

      location.setText("http://host/odme");
      assertTrue(decoration(location).isVisible());
      // A location with http and no port gets both warnings joined by " / ", yet OK stays enabled.
      assertEquals(ServerUIMessages.invalid_server_port + " / " + ServerUIMessages.invalid_server_protocol,
          decoration(location).getDescriptionText());
      assertTrue("a bad location only warns", ok.isEnabled());
      location.setText("no url");
      // Text that cannot be parsed as a location gets the format warning.
      assertEquals(ServerUIMessages.invalid_server_format, decoration(location).getDescriptionText());
      location.setText("https://host:8443/odme");
      assertFalse(decoration(location).isVisible());
    } finally {
      dialog.close();
    }
    // In edit mode the dialog is given the name being edited, so that name does not count as
    // taken.
    AddServerDialog edit = new AddServerDialog(_shell, page, true, "Localhost");
    edit.setBlockOnOpen(false);
    edit.open();
    try {
      Text name = (Text) get(edit, "_nickname");
      name.setText("Localhost");
      assertFalse("editing keeps its own name", decoration(name).isVisible());
      assertTrue(((Button) get(edit, "okButton")).isEnabled());
    } finally {
      edit.close();
    }
  }

  @Test
  public void addNewServerCommandOpensTheServersPageAlone() throws Exception {
    boolean[] seen = new boolean[1];
    onDialog(PreferenceDialog.class, dialog -> {
      seen[0] = dialog.getSelectedPage() instanceof ServersPreferencePage
          && dialog.getPreferenceManager().getRootSubNodes().length == 1;
    });
    // executeCommand returns only after the modal dialog is closed by the watcher, so seen is
    // already set when it is read.
    PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("ilog.odms.ide.server.ui.addNewServer", null);
    assertTrue(seen[0]);
  }

  @Test
  public void serversMenuHasARadioItemPerServerAndSetsTheDefault() throws Exception {
    ServerDescription a = new ServerDescription("a", "https://a:1/x", true);
    a.setLogin("ann");
    TestUtil.setServers(a, new ServerDescription("b", "https://b:1/x", false));
    MenuItem[] items = serversMenu();
    // Two servers give four items, with the Add New Server item last.
    assertEquals(4, items.length);
    // Each radio item reads login@name followed by the location in brackets.
    assertEquals("ann@a (https://a:1/x)", items[0].getText());
    assertTrue((items[0].getStyle() & SWT.RADIO) != 0);
    assertTrue("the default server is checked", items[0].getSelection());
    assertFalse(items[1].getSelection());
    assertEquals(ServerUIMessages.AddNewServer_name, items[3].getText());

    Map<String, String> parameters = new HashMap<String, String>();
    parameters.put(RadioState.PARAMETER_ID, "b");
    ParameterizedCommand command = ParameterizedCommand.generateCommand(PlatformUI.getWorkbench()
        .getService(ICommandService.class).getCommand("ilog.odms.ide.server.ui.setDefaultServer"), parameters);
    // The set-default command takes the server's name as its radio parameter; afterwards both the
    // store and the open menu's selection follow b.
    PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(command, null);
    assertEquals("b", ServerUIPlugin.getDefault().getDefaultServer().getName());
    assertFalse(ServerUIPlugin.getDefault().getServers()[0].isDefault());
    assertFalse(items[0].getSelection());
    assertTrue(items[1].getSelection());

    TestUtil.setServers(new ServerDescription("b", "https://b:1/x", false), new ServerDescription("c", "https://c:1/x", true),
        new ServerDescription("d", "https://d:1/x", false));
    items = serversMenu();
    // Three saved servers give five items, and c, saved as the default, is the checked one at
    // index 1.
    assertEquals("the menu follows the servers as saved on the Servers page", 5, items.length);
    assertEquals("c (https://c:1/x)", items[1].getText());
    assertFalse(items[0].getSelection());
    assertTrue(items[1].getSelection());
  }

  @Test
  public void serversMenuChecksNoItemWithoutADefaultServer() throws Exception {
    TestUtil.setServers(new ServerDescription("a", "https://a:1/x", false), new ServerDescription("b", "https://b:1/x", false));
    MenuItem[] items = serversMenu();
    assertEquals(4, items.length);
    // With no default server, none of the radio items is checked.
    assertFalse(items[0].getSelection());
    assertFalse(items[1].getSelection());
  }

  /** The items of the workbench window's Servers menu, as it shows when opened. */
  private static MenuItem[] serversMenu() {
    for (MenuItem item : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getMenuBar().getItems())
      if (item.getText().equals("Servers")) {
        // Show and then Hide make the menu fill its items as they appear when opened, and those
        // items stay readable afterwards.
        item.getMenu().notifyListeners(SWT.Show, new Event());
        item.getMenu().notifyListeners(SWT.Hide, new Event());
        return item.getMenu().getItems();
      }
    throw new AssertionError("no Servers menu");
  }
}
