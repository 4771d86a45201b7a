/*
 * Builds and drives the login form's Swing widgets: labels, user name and password fields, a
 * trading mode combo and a demo type combo. Most methods first check whether ApplicationContext
 * has a token and apply their fuller rules only when it does. The emailLogin and passwordEdited
 * flags, the typed user name and the settings count feed updateFieldStates. updateFieldStates
 * enables the password field, sets the label and hint texts, and sets the dialog's migrate
 * controls. Static accessors at the end let same-package listeners such as LoginFormFieldListener
 * read private state. addListeners must be called after construction to wire Enter handling and
 * user name edits.
 */
package obtator.jclient;

import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import obtator.autorestart.AutoRestart;
import obtator.autorestart.AutoRestartDescriptor;
import obtator.jclient.login.LoginModes;
import obtator.jclient.login.LoginParamsFactory;
import obtator.jclient.login.LoginRecord;
import obtator.jclient.login.UserCredentials;
import obtator.jsetting.AppSettings;
import obtator.jsetting.IniFile;
import obtator.ji18n.Translations;
import obtator.jtscomponents.MenuItemListener;
import obtator.jtscomponents.plaf.UiUpdateListener;
import obtator.jutils.StringUtils;
import obtator.jutils.inputmethod.FieldStateListener;
import obtator.trader.common.ErrorIcons;
import obtator.trader.common.document.CharSetDocument;
import obtator.trader.common.document.HintPasswordField;
import obtator.trader.common.document.LauncherTextField;
import obtator.trader.common.url.DemoType;
import obtator.trader.common.url.LinkTarget;

public class LoginFormPanel
{
    /**
     * The owning dialog. It supplies the migrate check box and the info label used by
     * updateFieldStates. The no-argument constructor leaves it null.
     */
    private final DemoLoginForm dialog;
    private final JLabel userLabel;
    private final JLabel passwordLabel;
    private final JLabel tradingModeLabel;
    private final JComboBox<AbstractLoginDialog.TradingMode> tradingModeCombo;
    private final JTextField userNameField;
    private final JPasswordField passwordField;
    private final JLabel demoTypeLabel;
    private final JComboBox<DemoType> demoTypeCombo;
    /**
     * Its count decides whether the user name field accepts input in email login mode.
     */
    private final LoginRecord settingsProvider;
    private final MenuItemListener validator;
    private final MenuItemListener secondaryValidator;
    /**
     * Installed as the user name field's UI delegate only when a token is set, so UI updates then
     * queue refreshLater.
     */
    private final UiUpdateListener focusCallback;
    /**
     * Read and written only through the static setSavedValue and getSavedValue accessors below.
     */
    private String savedValue;
    /**
     * Filled by rememberPassword and written back into the field by restoreUserName.
     */
    private String savedPassword;
    private boolean emailLogin;
    /**
     * When true, updateFieldStates keeps the password field disabled on the email-capable path.
     */
    private boolean passwordEdited;
    
    public JLabel getUserLabel() {
        return this.userLabel;
    }
    
    public JLabel getPasswordLabel() {
        return this.passwordLabel;
    }
    
    protected JLabel getDemoTypeLabel() {
        return this.demoTypeLabel;
    }
    
    protected JComboBox<DemoType> getDemoTypeCombo() {
        return this.demoTypeCombo;
    }
    
    public JLabel getTradingModeLabel() {
        return this.tradingModeLabel;
    }
    
    public JComboBox<AbstractLoginDialog.TradingMode> getTradingModeCombo() {
        return this.tradingModeCombo;
    }
    
    public JTextField getUserNameField() {
        return this.userNameField;
    }
    
    public JPasswordField getPasswordField() {
        return this.passwordField;
    }
    
    public void setEmailLogin(final boolean emailLogin) {
        this.emailLogin = emailLogin;
        // Changing the mode at once re-runs the field rules, so the label, the hint and the
        // password enablement follow the new flag.
        this.updateFieldStates();
    }
    
    public String getPassword() {
        // Surrounding whitespace is dropped, so a password of only spaces reads as empty.
        return new String(this.passwordField.getPassword()).trim();
    }
    
    public boolean isDocumentValid() {
        // With a token, the result is false unless the password document is a CharSetDocument, and
        // otherwise it is that document's isWriterDetached. Without a token, the result is only
        // whether the document is a CharSetDocument.
        final boolean tokenSet = ApplicationContext.getToken() != null;
        boolean valid = this.passwordField.getDocument() instanceof CharSetDocument;
        validity: {
            if (tokenSet) {
                if (!valid) {
                    return false;
                }
                valid = ((CharSetDocument)this.passwordField.getDocument()).isWriterDetached();
                if (tokenSet) {
                    break validity;
                }
            }
            if (tokenSet) {
                if (valid) {
                    valid = true;
                }
                else {
                    return false;
                }
            }
        }
        return valid;
    }
    
    public void setPasswordEdited(final boolean passwordEdited) {
        this.passwordEdited = passwordEdited;
    }
    
    public boolean isEmailLogin() {
        return this.emailLogin;
    }
    
    public LoginFormPanel() {
        // All four collaborators are null.
        this(null, null, null, null);
    }
    
    public LoginFormPanel(final DemoLoginForm dialog, final LoginRecord settingsProvider, final MenuItemListener validator, final MenuItemListener delegate) {
        this.userLabel = new JLabel();
        this.passwordLabel = new JLabel();
        this.tradingModeLabel = new JLabel();
        this.tradingModeCombo = new JComboBox<AbstractLoginDialog.TradingMode>();
        this.emailLogin = false;
        this.passwordEdited = false;
        // The callback is created before the fields so it can be attached below.
        this.focusCallback = new LoginFormCallback(this);
        this.dialog = dialog;
        this.settingsProvider = settingsProvider;
        this.validator = validator;
        this.secondaryValidator = new LoginFormFieldListener(this, delegate);
        final String token = ApplicationContext.getToken();
        // Both fields pass through the icon factory's decorate; the password result is cast back
        // to JPasswordField.
        this.userNameField = FieldStateListener.iconFactory.decorate(LauncherTextField.createWithHint(100, 15, false, Translations.translate("User_Name")));
        this.passwordField = (JPasswordField)FieldStateListener.iconFactory.decorate(new HintPasswordField(100, 15, false, Translations.translate("Password")));
        this.demoTypeLabel = new JLabel();
        this.demoTypeCombo = new JComboBox<DemoType>();
        // The UI delegate is attached only with a token and only when decorate returned a
        // LauncherTextField.
        if (token != null) {
            if (this.userNameField instanceof LauncherTextField) {
                ((LauncherTextField)this.userNameField).setUiDelegate(this.focusCallback);
            }
        }
        this.demoTypeCombo.setRenderer(new UrlListCellRenderer());
    }
    
    public void refreshLater() {
        // Queues the refresh with StringUtils.invokeLater instead of running it now.
        StringUtils.invokeLater(new ShowDialogTask(this));
    }
    
    public void onModeSwitch() {
        StringUtils.invokeLater(new SelectTextTask(this));
    }
    
    public boolean isUserNameValid() {
        // With a token, the name is valid only when email login is supported and the text is an
        // email address. Example: supported and "jdoe" gives false. Without a token, the result is
        // just whether email login is supported.
        final boolean tokenSet = ApplicationContext.getToken() != null;
        final String text = this.userNameField.getText();
        boolean valid = ApplicationContext.isEmailLoginSupported();
        userNameCheck: {
            if (tokenSet) {
                if (!valid) {
                    return false;
                }
                valid = UserCredentials.isEmailAddress(text);
                if (tokenSet) {
                    break userNameCheck;
                }
            }
            if (tokenSet) {
                if (valid) {
                    valid = true;
                }
                else {
                    return false;
                }
            }
        }
        return valid;
    }
    
    public DemoType getSelectedDemoType() {
        final int selectedIndex = this.getDemoTypeCombo().getSelectedIndex();
        // An index of -1 means no selection and yields null.
        return (selectedIndex < 0) ? null : this.getDemoTypeCombo().getItemAt(selectedIndex);
    }
    
    public boolean isReadyToLogin() {
        // With a token, the user name must be valid and LinkTarget enabled. Without a token, only
        // the user name check applies. In both cases a demo type must be selected.
        final boolean tokenSet = ApplicationContext.getToken() != null;
        boolean b2 = this.isUserNameValid();
        if (tokenSet) {
            if (!b2) {
                return false;
            }
            b2 = LinkTarget.isEnabled();
        }
        return b2 && this.getSelectedDemoType() != null;
    }
    
    public boolean isLoginEnabled() {
        // With a token and email login supported, an email address enables login at once, and
        // email mode without an address disables it. Otherwise a non-empty password decides.
        // Example: "jdoe", emailLogin false, password "x" gives true. Without a token, the result
        // is whether email login is supported.
        final boolean tokenSet = ApplicationContext.getToken() != null;
        final boolean emailAddress = UserCredentials.isEmailAddress(this.userNameField.getText());
        boolean b2 = ApplicationContext.isEmailLoginSupported();
        if (tokenSet) {
            if (b2) {
                if (emailAddress) {
                    return true;
                }
                if (this.emailLogin) {
                    return false;
                }
            }
            b2 = !StringUtils.isEmpty(this.passwordField.getPassword());
        }
        return b2;
    }
    
    public String getTrimmedUserName() {
        final String token = ApplicationContext.getToken();
        final String userName = this.userNameField.getText();
        String result = userName;
        // The text is trimmed only when a token is set.
        if (token != null) {
            result = ((userName == null) ? null : userName.trim());
        }
        return result;
    }
    
    /**
     * Enter in the user name field passes through FocusGuardActionListener, while the password
     * field calls the listener directly.
     */
    public void addListeners(final ActionListener actionListener) {
        this.userLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        this.passwordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        this.tradingModeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        // The user name field's Enter is wrapped in FocusGuardActionListener, while the password
        // field gets the listener as is.
        this.userNameField.addActionListener(new FocusGuardActionListener(this, actionListener));
        this.passwordField.addActionListener(actionListener);
        // User name edits are reported to UserNameDocumentListener.
        this.userNameField.getDocument().addDocumentListener(new UserNameDocumentListener(this));
    }
    
    public void connect(final Runnable runnable) {
        String s = null;
        final boolean tokenSet = ApplicationContext.getToken() != null;
        // With auto-restart on, its descriptor picks "p" for paper mode and "l" otherwise. With a
        // token, a null descriptor is skipped.
        if (AutoRestart.isEnabled()) {
            final AutoRestartDescriptor w = AppSettings.getInstance().getAutoRestartDescriptor();
            if (tokenSet) {
                if (w != null) {
                    s = (w.isPaperMode() ? "p" : "l");
                }
            }
            else {
                s = (w.isPaperMode() ? "p" : "l");
            }
        }
        // A login starts only with a token. The mode comes from auto-restart or else from the ini
        // file, and is then normalized. LoginModes.isPaper overrides it with "p". Example: ini
        // mode "l" while paper is forced gives "p".
        if (tokenSet) {
            if (s == null) {
                s = IniFile.getTradingMode(IniFile.getIniFilePath());
            }
            String mode = ApplicationContext.normalizeMode(s);
            if (LoginModes.isPaper()) {
                mode = "p";
            }
            ApplicationContext.startLogin(mode, runnable);
        }
    }
    
    /**
     * Does nothing with the component.
     */
    public void onLayout(final JComponent component) {
    }
    
    public void updateFieldStates() {
        final String token = ApplicationContext.getToken();
        // The migrate controls are updated when there is no token or when a dialog exists.
        if (token == null || this.dialog != null) {
            final boolean settingsExist = LoginParamsFactory.hasSettingsFor(this.getTrimmedUserName());
            final JCheckBox migrateBox = this.dialog.getMigrateCheckBox();
            // With a token, migration is allowed only when no settings exist yet for the trimmed
            // name. Without a token, it is allowed only when settings exist.
            boolean enabled = settingsExist;
            if (token != null) {
                enabled = !settingsExist;
            }
            migrateBox.setEnabled(enabled);
            if (token != null) {
                // Existing settings get a warning icon and their own tooltip; otherwise the info
                // icon and the plain tooltip are used.
                if (settingsExist) {
                    this.dialog.getMigrateInfoLabel().setToolTipText(Translations.translate("Migrate_settings_tip_settings_exist"));
                    this.dialog.getMigrateInfoLabel().setIcon(ErrorIcons.WARNING.getIcon());
                }
                else {
                    this.dialog.getMigrateInfoLabel().setToolTipText(Translations.translate("Migrate_settings_tip"));
                    this.dialog.getMigrateInfoLabel().setIcon((Icon)UIManager.get("ModerninfoIcon"));
                }
            }
            else {
                this.dialog.getMigrateInfoLabel().setIcon((Icon)UIManager.get("ModerninfoIcon"));
            }
        }
        boolean b = ApplicationContext.isEmailLoginSupported();
        if (token != null) {
            if (b) {
                if (this.userNameField instanceof LauncherTextField) {
                    final LauncherTextField launcherTextField = (LauncherTextField)this.userNameField;
                    launcherTextField.setAccepting(this.emailLogin && this.settingsProvider.getCount() > 0);
                }
                final String text = this.userNameField.getText();
                final JPasswordField passwordField = this.passwordField;
                // The password stays enabled only if it was not edited, email mode is off and the
                // text is not an email address.
                final boolean passwordEnabled = !this.passwordEdited && !this.emailLogin && !UserCredentials.isEmailAddress(text);
                passwordField.setEnabled(passwordEnabled);
                final String s = (!UserCredentials.isEmailAddress(text) && !this.emailLogin) ? Translations.translate("User_Name") : Translations.translate("Email");
                if (this.userNameField instanceof LauncherTextField) {
                    ((LauncherTextField)this.userNameField).setHint(s);
                }
                this.userLabel.setText(s);
                return;
            }
            // If email login is not supported, a disabled password field is re-enabled to match
            // the user name field. It is then cleared and disabled again if the name is a demo
            // name.
            b = this.getPasswordField().isEnabled();
            if (!b) {
                this.getPasswordField().setEnabled(this.getUserNameField().isEnabled());
            }
            b = UserCredentials.isDemoName(this.getUserNameField().getText());
        }
        if (!b) {
            return;
        }
        this.passwordField.setText("");
        this.passwordField.setEnabled(false);
    }
    
    public void updateLabels() {
        // The key is resolved before the token check because getLabelKey branches on the token
        // itself.
        final String labelKey = this.getLabelKey(this.userNameField.getText());
        final boolean tokenSet = ApplicationContext.getToken() != null;
        if (tokenSet) {
            if (this.userNameField instanceof LauncherTextField) {
                ((LauncherTextField)this.userNameField).setHint(labelKey);
            }
            this.userLabel.setText(labelKey);
            this.passwordLabel.setText(Translations.translate("Password"));
            this.tradingModeLabel.setText(Translations.translate("Trading_Mode"));
        }
        this.getDemoTypeLabel().setText(Translations.translate("Demo_Type"));
        final DemoType[] q = LinkTarget.getDemoTypes();
        // With a token, a null demo type list leaves the combo as it is.
        if (tokenSet && q == null) {
            return;
        }
        // An empty list keeps the current combo model.
        if (q.length > 0) {
            this.getDemoTypeCombo().setModel(new DefaultComboBoxModel<DemoType>(q));
        }
    }
    
    protected void applyTheme() {
        // Both take the same UIManager foreground color.
        this.getDemoTypeLabel().setForeground(UIManager.getColor("ModernprimaryText.foreground"));
        this.getDemoTypeCombo().setForeground(UIManager.getColor("ModernprimaryText.foreground"));
    }
    
    protected String getLabelKey(final String s) {
        final boolean tokenSet = ApplicationContext.getToken() != null;
        String s2 = s;
        if (tokenSet) {
            // With a token, the email rule matches updateFieldStates: an address or email mode
            // gives "Email", otherwise "User_Name". The chosen key is then translated.
            s2 = (!UserCredentials.isEmailAddress(s) && !this.emailLogin) ? "User_Name" : "Email";
        }
        return Translations.translate(s2);
    }
    
    public void resetTradingModes() {
        final int selectedIndex = this.tradingModeCombo.getSelectedIndex();
        // The old index is reapplied to a two-item model, so it must be -1, 0 or 1; JComboBox
        // rejects any other index.
        this.tradingModeCombo.setModel(new DefaultComboBoxModel<AbstractLoginDialog.TradingMode>(new AbstractLoginDialog.TradingMode[] { AbstractLoginDialog.TradingMode.LIVE, AbstractLoginDialog.TradingMode.PAPER }));
        this.tradingModeCombo.setSelectedIndex(selectedIndex);
    }
    
    /**
     * With a token set, a non-empty password is kept in savedPassword and the field is always
     * cleared. An empty password leaves the previous saved value.
     */
    public void rememberPassword() {
        final String token = ApplicationContext.getToken();
        final String password = this.getPassword();
        if (token != null) {
            if (StringUtils.isNotEmpty(password)) {
                this.savedPassword = password;
            }
            this.passwordField.setText(null);
        }
    }
    
    /**
     * Writes savedPassword back into the password field; null clears it.
     */
    public void restoreUserName() {
        this.passwordField.setText(this.savedPassword);
    }
    
    /**
     * Lets same-package listeners read private state without getters on the public API.
     */
    static JTextField userNameFieldOf(final LoginFormPanel loginFormPanel) {
        return loginFormPanel.userNameField;
    }
    
    static boolean isEmailLoginOf(final LoginFormPanel loginFormPanel) {
        return loginFormPanel.emailLogin;
    }
    
    static LoginRecord settingsOf(final LoginFormPanel loginFormPanel) {
        return loginFormPanel.settingsProvider;
    }
    
    static MenuItemListener validatorOf(final LoginFormPanel loginFormPanel) {
        return loginFormPanel.validator;
    }
    
    static MenuItemListener secondaryValidatorOf(final LoginFormPanel loginFormPanel) {
        return loginFormPanel.secondaryValidator;
    }
    
    static String setSavedValue(final LoginFormPanel loginFormPanel, final String savedValue) {
        // Returns the value just stored.
        return loginFormPanel.savedValue = savedValue;
    }
    
    static String getSavedValue(final LoginFormPanel loginFormPanel) {
        return loginFormPanel.savedValue;
    }
    
    static JPasswordField passwordFieldOf(final LoginFormPanel loginFormPanel) {
        return loginFormPanel.passwordField;
    }
}
