package obtator.jclient;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import feature.configure.language.SupportedLocale;
import obtator.feature.configure.language.LanguageConfigDialog;
import obtator.feature.configure.language.LocaleLoader;
import obtator.autoupdate.AutoUpdateServiceFactory;
import obtator.autoupdate.IAutoUpdateService;
import obtator.autoupdate.PreferredChannel;
import obtator.feature.welcome.SplashLauncher;
import obtator.gstat.GstatMessagePanel;
import obtator.ji18n.Translations;
import obtator.jclient.login.CookbookLoginContext;
import obtator.jclient.login.LoginMode;
import obtator.jclient.login.LoginModes;
import obtator.jclient.login.LoginRecord;
import obtator.jclient.login.LoginServer;
import obtator.jclient.login.UserCredentials;
import obtator.jsetting.AppSettings;
import obtator.jsetting.IniFile;
import obtator.jtscomponents.ModernTextPanel;
import obtator.jtscomponents.PanelOptions;
import obtator.jtscomponents.plaf.ThemeListener;
import obtator.jtscomponents.plaf.ThemeManager;
import obtator.jutils.StringUtils;
import obtator.trader.common.url.WebRegionMgr;
import trader.common.LogoIcon;

/**
 * The login window: user name and password, live or paper trading, and the options of the
 * expanded form. It logs in through its LoginConnectionController and gets the outcome back
 * through LoginView.
 */
public class DemoLoginForm extends LoginWindow implements LoginView, CookbookLoginContext {

    private static final Logger logger = LogManager.getLogger(DemoLoginForm.class);

    /** Set when the settings directory was given at start; it is then never saved to the ini. */
    private static boolean settingsDirFixed;

    private final String settings;
    private final LoginFormPanel loginForm;
    private final JButton loginButton = new JButton(Translations.translate("Log_In"));
    private final JCheckBox demoCheckBox = new JCheckBox(Translations.translate("Try_Demo"));
    private final JLabel demoLabel = new JLabel();
    private final JLabel hintLabel = new JLabel();
    private final JTextPane infoPane = new JTextPane();
    private final JCheckBox migrateCheckBox = new JCheckBox(Translations.translate("Migrate_settings"));
    private final JLabel migrateInfoLabel = new JLabel();
    private final JLabel securityLabel = new JLabel(Translations.translate("Security"));
    private final JCheckBox sslCheckBox = new JCheckBox(Translations.translate("Use_SSL"));
    final JLabel settingsLabel = new JLabel(Translations.translate("Settings_Directory"));
    final JTextField settingsSelector = new JTextField();
    final JButton settingsButton = new JButton("...");
    private final JLabel sessionLabel = new JLabel(Translations.translate("Time_Zone"));
    private final JTextField sessionSelector = new JTextField(TimeZone.getDefault().getID());
    private final JButton sessionButton = new JButton("...");
    private final JLabel channelLabel = new JLabel();
    private final JComboBox<PreferredChannel> channelSelector = new JComboBox<>();
    private final JComponent jdkWarning = new ModernTextPanel(ApplicationContext.getInstance());
    private final JButton restartButton = new JButton(Translations.translate("Restart"));
    private final JPanel channelHint = new JPanel(new BorderLayout());
    private final JLabel regionLabel = new JLabel(Translations.translate("Server_Lookup"));
    private final JComboBox<WebRegionMgr.CookbookMode> cookbookModeCombo = new JComboBox<>(WebRegionMgr.CookbookMode.values());
    private final JLabel languageLabel = new JLabel(Translations.translate("Language"));
    private final JComboBox<Object> languageSelector = new JComboBox<>();
    private final JButton languageButton = new JButton("...");
    private final JPanel languagePanel = new JPanel(new BorderLayout());
    private final JLabel capsLockLabel = new JLabel(Translations.translate("Caps_Lock_On"));
    private final JCheckBox emailCheckBox = new JCheckBox(Translations.translate("Email_Login"));
    private final JLabel emailHint = new JLabel();
    private final JCheckBox wanCheckBox = new JCheckBox(Translations.translate("Choose_Server"));
    private final JComboBox<LoginServer> serverComboBox = new JComboBox<>();
    private final JLabel wanStatusLabel = new JLabel();
    private final JLabel footerLabel = new JLabel(Translations.translate("BEE"));
    private final JComboBox<String> footerComponent = new JComboBox<>();
    private final BeeUserList beeUsers = new BeeUserList();
    private final ModernTradingModeLabel tradingModeToggle;
    private final SimulatedTradingBanner banner = new SimulatedTradingBanner();
    private final GstatMessagePanel messagePanel = new GstatMessagePanel();
    private final LoginScrollPanel scrollPanel;
    private final LoginSubmitListener passwordLogin = new LoginSubmitListener(this);
    private final LoginEnableListener demoLogin = new LoginEnableListener(this);
    private final PropertyChangeHandler lookAndFeelListener = new PropertyChangeHandler(this);
    private boolean expanded;
    private boolean loggingIn;

    public DemoLoginForm(String settings, UserCredentials credentials) {
        super(Translations.translate("Login"));
        this.settings = settings;
        settingsDirFixed = StringUtils.isNotEmpty(settings);
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        ProxyConfigurator.getInstance().detectSystemProxy();
        final LoginRecord loginRecord = LoginRecord.load();
        // The popup's remove button drops the account from the ini; choosing a row fills the name.
        loginForm = new LoginFormPanel(this, loginRecord, item -> {
            loginRecord.remove(item.getValue());
            IniFile.saveLoginRecord(IniFile.getIniFilePath(), loginRecord);
        }, item -> getUserField().setText(item.getValue()));
        tradingModeToggle = new ModernTradingModeLabel(this, Translations.translate("Live_Trading"), Translations.translate("Paper_Trading"));
        controller = new LoginConnectionController(this, credentials);
        loginForm.resetTradingModes();
        loginForm.getTradingModeCombo().setSelectedIndex("p".equals(IniFile.getTradingMode(IniFile.getIniFilePath())) ? 1 : 0);
        tradingModeToggle.addSelectionListener(() -> loginForm.getTradingModeCombo().setSelectedIndex(tradingModeToggle.isSecondSelected() ? 1 : 0));
        (isPaperSelected() ? tradingModeToggle.getSecondToggle() : tradingModeToggle.getFirstToggle()).doClick();
        loginForm.getTradingModeCombo().addActionListener(e -> onTradingModeSelected());
        LoginActionListener login = new LoginActionListener(this);
        loginForm.addListeners(login);
        loginButton.addActionListener(login);
        loginButton.addActionListener(new AutoActionListener(this));
        loginForm.getPasswordField().getDocument().addDocumentListener(new DocumentChangeHandler(this));
        for (SupportedLocale locale : LocaleLoader.getSupportedLocales()) {
            languageSelector.addItem(locale);
        }
        selectLanguage(LocaleLoader.getCurrentLocale());
        languageSelector.addActionListener(new LocaleSelectionListener(this));
        languageButton.addActionListener(e -> showLanguageDialog());
        languagePanel.setOpaque(false);
        languagePanel.add(languageSelector, BorderLayout.CENTER);
        languagePanel.add(languageButton, BorderLayout.EAST);
        addPropertyChangeListener("theme", e -> SwingUtilities.invokeLater(new DeferredRefreshTask(this)));
        demoCheckBox.addActionListener(e -> onDemoToggled());
        loginForm.getDemoTypeCombo().addActionListener(e -> updateLoginState());
        getUserField().getDocument().addDocumentListener(new DocumentChangeHandler(this));
        getRootPane().registerKeyboardAction(new SubmitToggleListener(this), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        loginForm.updateLabels();
        settingsSelector.setEditable(false);
        settingsSelector.setText(AppSettings.getSettingsDir());
        settingsButton.addActionListener(e -> openSettingsDir());
        sessionSelector.setEditable(false);
        cookbookModeCombo.setSelectedItem("ipv4".equals(IniFile.getSingleString(IniFile.COMMUNICATION_SECTION, IniFile.USE_COOKBOOK, ""))
                ? WebRegionMgr.CookbookMode.IPV4 : WebRegionMgr.CookbookMode.DEFAULT);
        cookbookModeCombo.addActionListener(new TradingModeListener(this));
        channelSelector.setModel(new obtator.autoupdate.PreferredChannelComboBoxModel());
        channelSelector.setRenderer(new obtator.autoupdate.PreferredChannelRenderer(channelSelector.getRenderer()));
        channelSelector.addActionListener(new ChannelUpdateListener(this));
        restartButton.addActionListener(new RestartActionListener(this));
        restartButton.setVisible(false);
        jdkWarning.setVisible(false);
        channelHint.setOpaque(false);
        channelHint.add(jdkWarning, BorderLayout.CENTER);
        channelHint.add(restartButton, BorderLayout.EAST);
        beeUsers.fillComboBox(footerComponent);
        footerComponent.addActionListener(e -> onBeeSelected());
        footerLabel.setVisible(IniFile.getSingleBoolean(IniFile.LOGON_SECTION, "beeEnabled"));
        footerComponent.setVisible(footerLabel.isVisible());
        serverComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(LoginMode.SERVERS.toArray(new LoginServer[0])));
        serverComboBox.setEnabled(false);
        wanStatusLabel.setVisible(false);
        wanCheckBox.addActionListener(new LoginToggleListener(this));
        serverComboBox.addActionListener(e -> SwingUtilities.invokeLater(new ServerSelectTask(new ServerChoice(
                (LoginServer) serverComboBox.getSelectedItem(), "The server choice is not applied: the URL configuration is off"))));
        sessionButton.addActionListener(e -> showTimeZoneDialog());
        capsLockLabel.setVisible(false);
        // The caps lock warning widens the password row: the window fits it as it shows and hides.
        capsLockLabel.addComponentListener(new java.awt.event.ComponentAdapter() {
            @Override
            public void componentShown(java.awt.event.ComponentEvent e) {
                pack();
            }

            @Override
            public void componentHidden(java.awt.event.ComponentEvent e) {
                pack();
            }
        });
        emailCheckBox.addActionListener(e -> loginForm.setEmailLogin(emailCheckBox.isSelected()));
        emailCheckBox.addActionListener(e -> loginForm.onModeSwitch());
        migrateInfoLabel.setIcon((javax.swing.Icon) UIManager.get("ModerninfoIcon"));
        if (credentials != null) {
            setUser(credentials.getUserName());
            loginForm.getPasswordField().setText(credentials.getPassword());
        }
        scrollPanel = new LoginScrollPanel(this);
        UIManager.addPropertyChangeListener(lookAndFeelListener);
        setContentPane(scrollPanel);
        applyTradingMode();
        loginForm.updateFieldStates();
        pack();
        setLocationRelativeTo(null);
        // Shown once the constructor has returned.
        SwingUtilities.invokeLater(() -> setVisible(true));
        SwingUtilities.invokeLater(new OwnerInitTask(this));
        scheduleRetry(50);
        SwingUtilities.invokeLater(new GdprStatusChecker(this, new obtator.jclient.login.LoginModel()));
    }


    // ---- LoginView ----

    @Override
    public LoginMode getLoginMode() {
        return LoginModes.getMode();
    }

    /** On the event thread: the field's document listeners touch the window. */
    @Override
    public void clearFields() {
        StringUtils.invokeOnEdt(() -> loginForm.getPasswordField().setText(""));
    }

    /** Enables the inputs when true (the log-in or its session is over), locks them when false. */
    @Override
    public void setBusy(boolean isBusy) {
        if (isBusy) {
            loggingIn = false;
            getUserField().setEditable(true); // locked by the hand-off
        }
        setInputEnabled(isBusy);
    }

    @Override
    public JPasswordField getPasswordField() {
        return loginForm.getPasswordField();
    }

    @Override
    public Window getParentWindow() {
        return this;
    }

    @Override
    public JTextField getUserField() {
        return loginForm.getUserNameField();
    }

    @Override
    public boolean isLoggingIn() {
        return loggingIn;
    }

    @Override
    public void resetLogin() {
        loggingIn = false;
    }

    @Override
    public void setUser(String user) {
        loginForm.getUserNameField().setText(user);
    }

    @Override
    public void runLater(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    /** The session takes over: the window steps aside until the session ends. */
    @Override
    public void onLoginSuccess() {
        logger.info("Login succeeded for {}", loginForm.getTrimmedUserName());
        setVisible(false);
        SplashLauncher.getInstance().close();
    }

    @Override
    public void closeView() {
        dispose();
    }

    /**
     * With the single login frame (ini Logon/singleLoginFrame), the window's content shows in the
     * shared login frame instead; closing that frame ends the program as closing this one does.
     */
    @Override
    public void setVisible(boolean visible) {
        if (!LoginDialogsManager.isDialogEnabled()) {
            super.setVisible(visible);
            return;
        }
        PanelOptions options = new PanelOptions();
        options.setVisible(visible);
        options.setCanBeClose(true);
        options.setCloseAction(() -> System.exit(0));
        LoginDialogsManager.showDialog(this, options);
    }

    /** After a log-off the window comes back, ready for the next log-in. */
    void handleLogoff() {
        clearFields();
        getUserField().setEditable(true);
        setBusy(true);
        setEnabled(true);
        setVisible(true);
    }

    @Override
    protected LoginPanelContainer getPanelContainer() {
        return scrollPanel;
    }

    @Override
    protected JLabel getCapsLockWarningLabel() {
        return capsLockLabel;
    }

    // ---- log in ----

    public LoginFormPanel getLoginForm() {
        return loginForm;
    }

    public JButton getLoginButton() {
        return loginButton;
    }

    public LoginConnectionController getController() {
        return controller;
    }

    boolean hasMissingCredentials() {
        return StringUtils.isEmpty(loginForm.getTrimmedUserName())
                || getPasswordField().isEnabled() && StringUtils.isEmpty(loginForm.getPassword());
    }

    /** Moves the focus to the first empty field. */
    void onMissingCredentials() {
        if (StringUtils.isEmpty(loginForm.getTrimmedUserName())) {
            getUserField().requestFocus();
        } else {
            getPasswordField().requestFocus();
        }
    }

    void onLongUsername() {
        LoginConnectionController.showMessageWindow(controller, this, Translations.translate("Login_Error"),
                Translations.translate("User_name_too_long"), javax.swing.JOptionPane.ERROR_MESSAGE, null);
        getUserField().requestFocus();
    }

    /** A demo log-in (email and demo type) or a log-in with user name and password. */
    void handleAction() {
        (isDemoActive() ? demoLogin : passwordLogin).actionPerformed(null);
    }

    /** Trying the demo asks for an email address and a demo type instead of a password. */
    private void onDemoToggled() {
        loginForm.setEmailLogin(isDemoActive());
        demoLabel.setVisible(isDemoActive());
        loginForm.getDemoTypeCombo().setEnabled(isDemoActive());
        updateLoginState();
    }

    /** Locks the form and connects with the typed credentials in the chosen trading mode. */
    void onLogin() {
        loggingIn = true;
        setBusy(false);
        final UserCredentials credentials = isDemoActive()
                ? new UserCredentials(loginForm.getTrimmedUserName(), null, null, loginForm.getSelectedDemoType())
                : new UserCredentials(loginForm.getTrimmedUserName(), loginForm.getPassword());
        if (getBeeUser() != null) {
            beeUsers.promoteUser(getBeeUser());
        }
        // The single login frame stands in for the welcome frame, so the second-factor dialogs show in it.
        if (!LoginDialogsManager.isDialogEnabled()) {
            SplashLauncher.getInstance().launch(this, Translations.translate("Connecting"), SplashLauncher.LOGIN_TIMEOUT, true);
        }
        obtator.jfix.LaunchState.configure(credentials.getEffectiveAccount(), IniFile.getPeer(), Translations.translate("Connecting"));
        loginForm.connect(() -> controller.connect(credentials));
    }

    static JButton getSubmitButton(DemoLoginForm form) {
        return form.loginButton;
    }

    /** Enter anywhere in the window logs in as the login button does. */
    static void submit(DemoLoginForm form) {
        form.loginButton.doClick();
    }

    static Thread getLoginTracker(DemoLoginForm form) {
        Thread tracker = new Thread(() -> LoginDelayReporter.instance.reportIfSlow("Login", DemoLoginForm.class.getSimpleName(), "onLogin"), "LoginTracker");
        tracker.setDaemon(true);
        return tracker;
    }

    void setInputEnabled(boolean enabled) {
        getUserField().setEnabled(enabled);
        getPasswordField().setEnabled(enabled);
        loginForm.getTradingModeCombo().setEnabled(enabled);
        loginButton.setEnabled(enabled);
        if (enabled) {
            loginForm.updateFieldStates();
        }
    }

    /** Shows whether the login server must be reached over SSL. */
    public void setSslRequired(boolean sslRequired) {
        sslCheckBox.setSelected(sslRequired);
    }

    /** The listener switches the look and feel when this window's "theme" property changes. */
    public void addThemeListener(ThemeListener listener) {
        addPropertyChangeListener("theme", listener);
    }

    public String getConnectionSettings() {
        return settings;
    }

    public static boolean isSettingsDirFixed() {
        return settingsDirFixed;
    }

    public boolean isSecondaryLogin() {
        return false;
    }

    public boolean isRestrictedLogin() {
        return false;
    }

    /** The BEE entry chosen in the combo, null for none. */
    public BeeUser getBeeUser() {
        int index = footerComponent.getSelectedIndex();
        return index > 0 && index < footerComponent.getItemCount() - 1
                ? new BeeUser((String) footerComponent.getSelectedItem()) : null;
    }

    /** The last entry opens the BEE editor; the combo is filled again from what it stored. */
    private void onBeeSelected() {
        if (footerComponent.getItemCount() > 1 && footerComponent.getSelectedIndex() == footerComponent.getItemCount() - 1) {
            new UserSelector(this, beeUsers).setVisible(true);
            beeUsers.fillComboBox(footerComponent);
        }
    }

    /** Shows the settings directory in the desktop's file browser. */
    private void openSettingsDir() {
        new Thread(() -> {
            try {
                Desktop.getDesktop().open(new File(settingsSelector.getText()));
            } catch (Exception e) {
                logger.warn("Cannot open {}: {}", settingsSelector.getText(), e.toString());
            }
        }, "OpenSettingsDir").start();
    }

    /** The language dialog saves the locale it applies; the language row then shows it, as it shows the current one at start. */
    void showLanguageDialog() {
        selectLanguage(new LanguageConfigDialog(this, LocaleLoader.getCurrentLocale()).showDialog());
    }

    /** The language row shows the locale (none: unchanged). */
    private void selectLanguage(java.util.Locale chosen) {
        for (int i = 0; chosen != null && i < languageSelector.getItemCount(); i++) {
            if (chosen.equals(obtator.ji18n.Locales.localeFor(((SupportedLocale) languageSelector.getItemAt(i)).getName()))) {
                languageSelector.setSelectedIndex(i);
            }
        }
    }

    /** Opens the time zone choice; the zone field follows once the dialog closes. */
    void showTimeZoneDialog() {
        TimeZoneDialog dialog = TimeZoneDialog.getInstance(this);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                sessionSelector.setText(TimeZone.getDefault().getID());
            }
        });
        dialog.setVisible(true);
    }

    // ---- WAN check: the check box enables the server choice and checks that it is reachable ----

    private WanLoginCheck wanCheck;
    private boolean toggleSelected;

    static JLabel wanStatusLabel(DemoLoginForm form) {
        return form.wanStatusLabel;
    }

    static JLabel getToggleWarning(DemoLoginForm form) {
        return form.wanStatusLabel;
    }

    static JCheckBox wanCheckBox(DemoLoginForm form) {
        return form.wanCheckBox;
    }

    static JCheckBox getToggleBox(DemoLoginForm form) {
        return form.wanCheckBox;
    }

    static JComboBox<LoginServer> serverComboBox(DemoLoginForm form) {
        return form.serverComboBox;
    }

    static JComboBox<LoginServer> getToggleTarget(DemoLoginForm form) {
        return form.serverComboBox;
    }

    static WanLoginCheck currentWanCheck(DemoLoginForm form) {
        return form.wanCheck;
    }

    static WanLoginCheck getWanCheck(DemoLoginForm form) {
        return form.wanCheck;
    }

    static void setWanCheck(DemoLoginForm form, WanLoginCheck check) {
        form.wanCheck = check;
    }

    /** Stops the check under way before a new one starts. */
    static void prepareWanCheck(DemoLoginForm form) {
        if (form.wanCheck != null) {
            WanLoginCheck.stopCheckFor(form.wanCheck);
        }
    }

    static void showToggleDetails(DemoLoginForm form) {
        form.wanCheck = new WanLoginCheck(form);
    }

    static DemoLoginForm dialogLayout(DemoLoginForm form) {
        return form;
    }

    void setToggleSelected(boolean selected) {
        toggleSelected = selected;
    }

    /** Log in is possible unless a WAN check is wanted and has not succeeded, or the demo is tried before the form is ready for it. */
    void updateLoginState() {
        loginButton.setEnabled((!toggleSelected || wanCheck == null || wanCheck.isBusy()) && (!isDemoActive() || loginForm.isReadyToLogin()));
    }

    /** The language row: the form holds the chosen language and saves it. */
    static JComboBox<Object> getLanguageCombo(DemoLoginForm form) {
        return form.languageSelector;
    }

    DemoLoginForm getStatusModel() {
        return this;
    }

    StatusTextSink getTextSink() {
        return LocaleLoader::saveLocale;
    }

    /** An edited form starts a new log-in. */
    void onFormEdited() {
        resetLogin();
    }

    /** Runs the window's pending initialisation again after the delay, the delay being the retry's status. */
    void scheduleRetry(int delayMillis) {
        javax.swing.Timer timer = new javax.swing.Timer(delayMillis, e -> new DelayedRetryTask(this, delayMillis).run());
        timer.setRepeats(false);
        timer.start();
    }

    void updateState() {
        updateLoginState();
    }

    /**
     * After a new WAN status (text, then icon): the status label takes their width at the server combo's height,
     * as the form row binds it, and the window fits the row.
     */
    public void refresh() {
        SwingUtilities.invokeLater(() -> {
            wanStatusLabel.setPreferredSize(null);
            obtator.trader.common.UiComponents.matchHeights(serverComboBox, wanStatusLabel);
            pack();
            repaint();
        });
    }

    // ---- trading mode ----

    boolean isPaperSelected() {
        return loginForm.getTradingModeCombo().getSelectedItem() == TradingMode.PAPER;
    }

    /** Keeps the toggle and the ini trading mode in step with the chosen mode. */
    private void onTradingModeSelected() {
        boolean paper = isPaperSelected();
        if (tradingModeToggle.isSecondSelected() != paper) {
            (paper ? tradingModeToggle.getSecondToggle() : tradingModeToggle.getFirstToggle()).doClick();
        }
        IniFile.setSingleValue(IniFile.LOGON_SECTION, "tradingMode", paper ? "p" : "l");
        applyTradingMode();
        pack();
        if (LoginDialogsManager.isDialogShowingFor(this)) {
            LoginDialogsManager.getDialog().refreshLayout();
        }
    }

    /** Shows the simulated trading banner and colours the window and the chosen toggle for paper trading. */
    void applyTradingMode() {
        boolean paper = isPaperSelected();
        LoginModes.setPaper(paper);
        tradingModeToggle.onSelectedChange();
        banner.showBanner(paper);
        ComponentColorizer.setBackgroundRecursive(getRootPane(), ComponentColorizer.colorFor(paper));
        repaint();
    }

    boolean isDarkBackground() {
        return ThemeManager.isDark();
    }

    // ---- layout ----

    /** A new look and feel lays the window out again. */
    void onPropertyChanged() {
        SwingUtilities.invokeLater(new LayoutRefreshTask(this));
    }

    /** Applies the current look and feel to the window and fits it to its content. */
    void layoutDialog() {
        new PlafInitTask(this).run();
        pack();
    }

    /** Every pack, the panels' own or a later one, fits the window to the form. */
    @Override
    public void pack() {
        fitForm();
        super.pack();
    }

    /**
     * Sizes the scroll pane so the form shows whole, its border included; the scroll bar takes its room
     * only when the form is taller than the screen allows.
     */
    private void fitForm() {
        JScrollPane scroll = scrollPanel.getScrollPane();
        Insets border = scroll.getInsets();
        java.awt.Dimension form = scrollPanel.getFormPanel().getPreferredSize();
        int height = scrollPanel.computeScrollHeight();
        int bar = height < form.height ? scroll.getVerticalScrollBar().getPreferredSize().width : 0;
        scroll.setPreferredSize(new java.awt.Dimension(form.width + border.left + border.right + bar,
                height + border.top + border.bottom));
    }

    static LoginPanelContainer getModeHandler(DemoLoginForm form) {
        return form.scrollPanel;
    }

    @Override
    public void dispose() {
        UIManager.removePropertyChangeListener(lookAndFeelListener);
        super.dispose();
    }

    boolean isExpanded() {
        return expanded;
    }

    void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    boolean isFormVisible() {
        return true;
    }

    void updateFormVisibility() {
        scrollPanel.getFormPanel().setModeVisible(expanded);
    }

    void updateBounds() {
        StringUtils.invokeLater(new RevalidateTask((LoginPanel) scrollPanel.getTopPanel()));
    }

    boolean isCompact() {
        return !expanded;
    }

    boolean isWideLayout() {
        return false;
    }

    boolean isCompactHeader() {
        return false;
    }

    void applyTheme(JComponent component) {
        component.setOpaque(true);
        component.setBackground(ComponentColorizer.colorFor(false));
    }

    JComponent getBaseFontComponent() {
        return loginForm.getUserNameField();
    }

    JLabel getHeaderLogo() {
        return new JLabel((LogoIcon) UIManager.get("ModernIBLogo"));
    }

    GstatMessagePanel getMessagePanel() {
        return messagePanel;
    }

    /** The live/paper toggle shown under the user name. */
    JComponent getUserNameComponent() {
        return tradingModeToggle;
    }

    JComponent getPasswordComponent() {
        return banner;
    }

    JComponent getSecondaryAction() {
        return null;
    }

    JCheckBox getDemoCheckBox() {
        return demoCheckBox;
    }

    JLabel getDemoLabel() {
        return demoLabel;
    }

    boolean isDemoActive() {
        return demoCheckBox.isSelected();
    }

    JLabel getHintLabel() {
        return hintLabel;
    }

    JTextPane getInfoPane() {
        return infoPane;
    }

    JCheckBox getMigrateCheckBox() {
        return migrateCheckBox;
    }

    JLabel getMigrateInfoLabel() {
        return migrateInfoLabel;
    }

    // ---- form rows ----

    JLabel getChannelLabel() {
        return channelLabel;
    }

    /** The update channel can be chosen when the installer updates itself. */
    boolean isChannelSelectionVisible() {
        return AutoUpdateServiceFactory.isAutoUpdateEnabled();
    }

    JComponent getChannelSelector() {
        return channelSelector;
    }

    /** The JDK warning and the restart that switches to the chosen channel. */
    JComponent getChannelHint() {
        return channelHint;
    }

    PreferredChannel getPreferredChannel() {
        return (PreferredChannel) channelSelector.getSelectedItem();
    }

    PreferredChannel getRestartArgs() {
        return getPreferredChannel();
    }

    static IAutoUpdateService getUpdater(DemoLoginForm form) {
        return AutoUpdateServiceFactory.getService();
    }

    static JComponent getJdkWarning(DemoLoginForm form) {
        return form.jdkWarning;
    }

    /** A channel other than the current one takes a restart. */
    static void updateChannel(DemoLoginForm form) {
        form.restartButton.setVisible(form.getPreferredChannel() != getUpdater(form).getPreferredChannel());
        SwingUtilities.invokeLater(new DialogRefreshTask(form));
    }

    JLabel getTradingModeLabel() {
        return loginForm.getTradingModeLabel();
    }

    JComponent getTradingModeSelector() {
        return loginForm.getTradingModeCombo();
    }

    JLabel getLanguageLabel() {
        return languageLabel;
    }

    JComponent getLanguageSelector() {
        return languagePanel;
    }

    JLabel getUsernameLabel() {
        return loginForm.getUserLabel();
    }

    JComponent getUsernameField() {
        return loginForm.getUserNameField();
    }

    /** How the server address is looked up (Communication/useCookbook). */
    Object getRegionOverride() {
        return cookbookModeCombo.getSelectedItem();
    }

    JLabel getRegionLabel() {
        return regionLabel;
    }

    JComponent getRegionSelector() {
        return cookbookModeCombo;
    }

    static JComboBox<WebRegionMgr.CookbookMode> getCookbookModeCombo(DemoLoginForm form) {
        return form.cookbookModeCombo;
    }

    /** The login context the server look-up mode applies to: this window's log-in. */
    Object getLoginContext() {
        return this;
    }

    @Override
    public void setCookbookMode(WebRegionMgr.CookbookMode mode) {
        IniFile.setCookbookMode(mode);
    }

    JLabel getPasswordLabel() {
        return loginForm.getPasswordLabel();
    }

    JComponent getPasswordAccessory() {
        return capsLockLabel;
    }

    JLabel getSecurityLabel() {
        return securityLabel;
    }

    JComponent getSecurityField() {
        return sslCheckBox;
    }

    JComponent getSessionSelector() {
        return sessionSelector;
    }

    JButton getSessionButton() {
        return sessionButton;
    }

    JLabel getSessionLabel() {
        return sessionLabel;
    }

    JLabel getFooterLabel() {
        return footerLabel;
    }

    JComponent getFooterComponent() {
        return footerComponent;
    }

    boolean supportsMode(LoginMode mode) {
        return loginForm.getDemoTypeCombo().getItemCount() > 0;
    }

    JComponent getDemoOption() {
        return loginForm.getDemoTypeCombo();
    }

    JComponent getDemoHint() {
        return loginForm.getDemoTypeLabel();
    }

    JCheckBox getTokenCheckBox() {
        return migrateCheckBox;
    }

    JComponent getTokenHint() {
        return migrateInfoLabel;
    }

    JCheckBox getRememberCheckBox() {
        return emailCheckBox;
    }

    JComponent getRememberHint() {
        return emailHint;
    }

    JCheckBox getAdvancedCheckBox() {
        return wanCheckBox;
    }

    JComponent getAdvancedOption() {
        return serverComboBox;
    }

    JComponent getAdvancedHint() {
        return wanStatusLabel;
    }
}
