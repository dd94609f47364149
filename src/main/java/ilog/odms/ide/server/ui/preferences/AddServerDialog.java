/*
 * Collects a server entry's name, location, login and password in a dialog and hands the trimmed
 * values back through getters once OK is pressed. Each text field gets a hidden warning decoration
 * and a verify listener; on every edit the listener builds the text the field would hold, hides
 * the warning, and runs a field-specific check that may show the warning again. The name, login
 * and password checks also disable OK on empty input, and the name check does the same on a
 * duplicate name. The location check only warns. Because every check returns true, no keystroke is
 * ever rejected.
 */
package ilog.odms.ide.server.ui.preferences;

import ilog.odms.ide.server.ui.ServerUIMessages;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddServerDialog extends StatusDialog {
  /**
   * Base verify listener that owns one field's decoration; subclasses override validate, and the
   * default accepts everything.
   */
  class VerifyInput implements VerifyListener {
    private ControlDecoration _decoration;

    VerifyInput(final ControlDecoration decoration) {
      this._decoration = decoration;
    }

    public void verifyText(final VerifyEvent e) {
      // Clears any earlier warning first, so a warning stays visible only if this edit's validate
      // raises it again.
      setError(false, "");
      final Text text = (Text) e.widget;
      final String currentText = text.getText();
      // The offsets are clamped to the current length before substring is used. Example: "abc"
      // with start=1, end=1 and text "X" gives "aXbc"; a deletion with start=1, end=2 and text ""
      // gives "ac".
      final int start = Math.min(e.start, currentText.length());
      final int end = Math.min(e.end, currentText.length());
      final String newText = currentText.substring(0, start) + e.text
          + currentText.substring(end);
      // Whatever validate returns decides whether the edit is applied.
      e.doit = validate(newText);
    }

    /**
     * Sets the tooltip text and shows or hides the warning icon; a null decoration makes it a
     * no-op.
     */
    public void setError(final boolean on, final String desc) {
      if (this._decoration != null) {
        this._decoration.setDescriptionText(desc);
        if (on) {
          this._decoration.show();
        } else {
          this._decoration.hide();
        }
      }
    }

    public boolean validate(final String contents) {
      return true;
    }
  }

  /**
   * Warns when the text is not an https URL with a non-blank host and an explicit port.
   */
  class VerifyLocationInput extends VerifyInput {
    public VerifyLocationInput(final ControlDecoration decoration) {
      super(decoration);
    }

    @Override
    public boolean validate(final String contents) {
      try {
        final URL url = new URL(contents);
        final int port = url.getPort();
        final String host = url.getHost();
        final String protocol = url.getProtocol();
        final boolean badPort = port <= -1 || port >= 65536;
        final boolean badHost = "".equals(host) || host.indexOf(" ") != -1;
        final boolean badProtocol = !"https".equals(protocol);
        int errors = 0;
        errors += badPort ? 1 : 0;
        errors += badHost ? 1 : 0;
        errors += badProtocol ? 1 : 0;
        if (errors > 0) {
          String error = "";
          if (badHost) {
            error = ServerUIMessages.invalid_server_address;
          }
          if (badPort) {
            error += (error.length() == 0 ? "" : " / ") + ServerUIMessages.invalid_server_port;
          }
          if (badProtocol) {
            error += (error.length() == 0 ? "" : " / ") + ServerUIMessages.invalid_server_protocol;
          }
          setError(true, error);
        }
      } catch (final MalformedURLException e) {
        setError(true, ServerUIMessages.invalid_server_format);
      }
      // Returns true even on error, so the text is kept and the user sees only the warning.
      return true;
    }
  }

  /**
   * Warns and disables OK when the field is empty or, for the name field, names a server the
   * preference page already holds.
   */
  class VerifyNonEmptyInput extends VerifyInput {
    /**
     * True only for the name field; it turns on the duplicate check against the preference page.
     */
    private final boolean _isName;

    public VerifyNonEmptyInput(final ControlDecoration decoration, final boolean isName) {
      super(decoration);
      this._isName = isName;
    }

    /**
     * Re-enables OK at the start of each check, so an earlier failure does not keep it disabled
     * once the input is valid again.
     */
    @Override
    public boolean validate(final String contents) {
      setOkEnablement(true);
      final boolean invalid = contents == null || "".equals(contents);
      if (invalid) {
        setError(invalid, ServerUIMessages.invalid_field);
        setOkEnablement(!invalid);
      } else {
        boolean valid = true;
        // Only the name field is looked up in the preference page's existing servers.
        final boolean exists = this._isName && AddServerDialog.this._prefPage.contains(contents);
        if (exists) {
          // In edit mode the name may equal editString, the name being edited, so saving it
          // unchanged is not counted as a duplicate.
          if (_editMode) {
            valid = _editString.equals(contents);
          } else {
            valid = false;
          }
        }
        if (!valid) {
          setError(true, ServerUIMessages.server_already_exists);
          setOkEnablement(false);
        }
      }
      return true;
    }
  }

  /**
   * Stays null until the button bar is built, which JFace does after the dialog area, so
   * setOkEnablement has to allow for that.
   */
  private Button okButton;

  private Text _locationText;

  private Text _nickname;

  private Text _loginText;

  private Text _passwordText;

  private String _name;

  private String _location;

  private String _login;

  private String _password;

  /**
   * Used only by the name check to detect duplicates.
   */
  private ServersPreferencePage _prefPage;

  private boolean _editMode;

  /**
   * Name that an edited entry may keep; it is compared only when _editMode is true.
   */
  private String _editString;

  /**
   * Help is turned off so no help button appears in the button bar.
   */
  public AddServerDialog(final Shell parentShell,
      final ServersPreferencePage prefPage, final boolean editMode,
      final String editString) {
    super(parentShell);
    setHelpAvailable(false);
    this._prefPage = prefPage;
    this._editMode = editMode;
    this._editString = editString;
  }

  @Override
  protected void configureShell(final Shell newShell) {
    super.configureShell(newShell);
  }

  /**
   * Keeps a reference to OK so the validators can enable and disable it.
   */
  protected void createButtonsForButtonBar(final Composite parent) {
    this.okButton = createButton(parent, OK, IDialogConstants.OK_LABEL, true);
    createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
  }

  /**
   * Builds two two-column groups, label then text, one for name and location and one for login and
   * password; the field creators also store each Text in its field.
   */
  protected Control createDialogArea(final Composite parent) {
    final Composite inner = new Composite(parent, SWT.NONE);
    final GridLayout layout = new GridLayout();

    layout.marginHeight = 5;
    layout.marginWidth = 5;
    layout.numColumns = 1;
    inner.setLayout(layout);
    inner.setLayoutData(new GridData(GridData.FILL, GridData.CENTER,
        true, false));

    final Group defaultGroup = new Group(inner, SWT.NONE);
    defaultGroup.setText(ServerUIMessages.IloServersPreferencePage_title);
    final GridData gridDataDef = new GridData();
    gridDataDef.grabExcessHorizontalSpace = true;
    gridDataDef.horizontalAlignment = GridData.FILL;
    defaultGroup.setLayoutData(gridDataDef);
    final GridLayout defaultLayout = new GridLayout();
    defaultLayout.numColumns = 2;
    defaultLayout.marginTop = convertVerticalDLUsToPixels(4);
    defaultLayout.horizontalSpacing = 15;
    defaultGroup.setLayout(defaultLayout);
    this._nickname = createNameField(defaultGroup);
    this._locationText = createLocationField(defaultGroup);

    final Group credGroup = new Group(inner, SWT.NONE);
    credGroup.setText(ServerUIMessages.IloServersPreferencePage_credentials);
    final GridData gridDataCred = new GridData();
    gridDataCred.grabExcessHorizontalSpace = true;
    gridDataCred.horizontalAlignment = GridData.FILL;
    credGroup.setLayoutData(gridDataCred);
    final GridLayout credLayout = new GridLayout();
    credLayout.numColumns = 2;
    credLayout.marginTop = convertVerticalDLUsToPixels(4);
    credLayout.horizontalSpacing = 15;
    credGroup.setLayout(credLayout);
    this._loginText = createLoginField(credGroup);
    this._passwordText = createPasswordField(credGroup);

    // Applies the dialog font to all the child controls built above.
    Dialog.applyDialogFont(inner);
    return inner;
  }

  /**
   * Closes only if handleOk succeeds; it currently always does.
   */
  @Override
  protected void okPressed() {
    if (handleOk()) {
      super.okPressed();
    }
  }

  /**
   * Copies the trimmed text into plain fields before the dialog closes and its widgets are
   * disposed, so the getters still work afterwards. Login and password are read only if their
   * controls exist.
   */
  protected boolean handleOk() {
    this._name = this._nickname.getText().trim();
    this._location = this._locationText.getText().trim();
    if (this._loginText != null) {
      this._login = this._loginText.getText().trim();
    }
    if (this._passwordText != null) {
      this._password = this._passwordText.getText().trim();
    }
    return true;
  }

  public String getName() {
    return this._name;
  }

  public String getLocation() {
    return this._location;
  }

  public String getLogin() {
    return this._login;
  }

  public String getPassword() {
    return this._password;
  }

  /**
   * Maps a StatusDialog status onto OK: an ERROR status disables it, and any other status enables
   * it.
   */
  protected void updateButtonsEnableState(final IStatus status) {
    setOkEnablement(!status.matches(IStatus.ERROR));
  }

  protected void setOkEnablement(final boolean enable) {
    // Skips the call when the button is not created yet or is already disposed.
    if (this.okButton != null && !this.okButton.isDisposed()) {
      this.okButton.setEnabled(enable);
    }
  }

  protected String getInitialNameText() {
    return ServerUIMessages.server;
  }

  /**
   * Starts the location with the only scheme the location check accepts.
   */
  protected String getInitialLocationText() {
    return "https://";
  }

  protected String getInitialLoginText() {
    return "";
  }

  protected String getInitialPasswordText() {
    return "";
  }

  protected String getInitialGroupText() {
    return "";
  }

  protected Text createNameField(final Composite parent) {
    final Label nameLabel = new Label(parent, SWT.NONE);
    nameLabel.setText(ServerUIMessages.IloServersPreferencePage_name);
    this._nickname = new Text(parent, SWT.BORDER);
    final GridData data = new GridData(GridData.FILL_HORIZONTAL);
    data.widthHint = convertHorizontalDLUsToPixels(200);
    this._nickname.setLayoutData(data);

    final ControlDecoration validateNameDecoration = new ControlDecoration(
        this._nickname, SWT.LEFT);
    final FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault()
        .getFieldDecoration(FieldDecorationRegistry.DEC_WARNING);
    validateNameDecoration.setImage(fieldDecoration.getImage());
    validateNameDecoration.hide();
    final VerifyInput verifier = new VerifyNonEmptyInput(
        validateNameDecoration, true);
    // The listener is attached before setText, so the initial name goes through the verify event
    // and is checked for emptiness and duplicates right away.
    this._nickname.addVerifyListener(verifier);

    this._nickname.setText(getInitialNameText());
    // Selects the default name so that typing replaces it.
    this._nickname.setSelection(0, this._nickname.getText().length());
    return this._nickname;
  }

  protected Text createLocationField(final Composite parent) {
    final Label locationLabel = new Label(parent, SWT.NONE);
    locationLabel.setText(ServerUIMessages.IloServersPreferencePage_location);
    this._locationText = new Text(parent, SWT.BORDER);
    this._locationText.setText(getInitialLocationText());
    final GridData data = new GridData(GridData.FILL_HORIZONTAL);
    data.widthHint = convertHorizontalDLUsToPixels(200);
    this._locationText.setLayoutData(data);
    final ControlDecoration validateLocationDecoration = new ControlDecoration(
        this._locationText, SWT.LEFT);
    final FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault()
        .getFieldDecoration(FieldDecorationRegistry.DEC_WARNING);
    validateLocationDecoration.setImage(fieldDecoration.getImage());
    validateLocationDecoration.hide();
    final VerifyInput verifier = new VerifyLocationInput(
        validateLocationDecoration);
    this._locationText.addVerifyListener(verifier);
    verifier.validate(this._locationText.getText());
    return this._locationText;
  }

  protected Text createLoginField(final Composite parent) {
    final Label loginLabel = new Label(parent, SWT.NONE);
    loginLabel.setText(ServerUIMessages.IloServersPreferencePage_login);
    this._loginText = new Text(parent, SWT.BORDER);
    this._loginText.setText(getInitialLoginText());
    final GridData data = new GridData(GridData.FILL_HORIZONTAL);
    data.widthHint = convertHorizontalDLUsToPixels(200);
    this._loginText.setLayoutData(data);
    final ControlDecoration validateLoginDecoration = new ControlDecoration(
        this._loginText, SWT.LEFT);
    final FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault()
        .getFieldDecoration(FieldDecorationRegistry.DEC_WARNING);
    validateLoginDecoration.setImage(fieldDecoration.getImage());
    validateLoginDecoration.hide();
    final VerifyInput verifier = new VerifyNonEmptyInput(
        validateLoginDecoration, false);
    this._loginText.addVerifyListener(verifier);
    verifier.validate(this._loginText.getText());
    return this._loginText;
  }

  protected Text createPasswordField(final Composite parent) {
    final Label passwordLabel = new Label(parent, SWT.NONE);
    passwordLabel.setText(ServerUIMessages.IloServersPreferencePage_password);
    // SWT.PASSWORD masks the typed characters.
    this._passwordText = new Text(parent, SWT.BORDER | SWT.PASSWORD);
    this._passwordText.setText(getInitialPasswordText());
    final GridData data = new GridData(GridData.FILL_HORIZONTAL);
    data.widthHint = convertHorizontalDLUsToPixels(200);
    this._passwordText.setLayoutData(data);
    final ControlDecoration validatePasswordDecoration = new ControlDecoration(
        this._passwordText, SWT.LEFT);
    final FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault()
        .getFieldDecoration(FieldDecorationRegistry.DEC_WARNING);
    validatePasswordDecoration.setImage(fieldDecoration.getImage());
    validatePasswordDecoration.hide();
    final VerifyInput verifier = new VerifyNonEmptyInput(
        validatePasswordDecoration, false);
    this._passwordText.addVerifyListener(verifier);
    // Starts out empty, so the non-empty warning appears at once.
    verifier.validate(this._passwordText.getText());
    return this._passwordText;
  }
}
