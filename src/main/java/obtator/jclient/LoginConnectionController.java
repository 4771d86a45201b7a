/*
 * Drives the login form's side of a connection by answering the base connection control's
 * callbacks for login errors, lockout, expired passwords, SSL, hand-off and disconnects. Each UI
 * action goes to the active view. That view is the host form unless the read-only controller from
 * the connection's auth messenger is in read-only mode and has a client. On first lookup,
 * getReadonlyConnection registers this object as the read-only state and adds a listener that
 * binds the host as client while read-only mode is on. Several paths check the flow key from
 * ApplicationContext and skip their null checks when it is null.
 */
package obtator.jclient;

import java.awt.Window;

import javax.swing.Icon;

import obtator.autoupdate.InstallerType;
import obtator.feature.welcome.AdCacheProvider;
import obtator.gstat.LoginStats;
import obtator.jauthentication.AuthMessenger;
import obtator.jauthentication.AuthStatus;
import obtator.jauthentication.AuthTheme;
import obtator.jauthentication.PasswordNoticeFrame;
import obtator.jclient.login.UserCredentials;
import obtator.jclient.readonly.ReadOnlyLaunchController;
import obtator.jclient.readonly.ReadOnlyState;
import obtator.jconnection.BaseConnectionControl;
import obtator.jconnection.Connection;
import obtator.jconnection.Connection2;
import obtator.jconnection.DisconnectEvent;
import obtator.jconnection.DisconnectReason;
import obtator.jconnection.ErrorMessages;
import obtator.jconnection.HotBackupStrategy;
import obtator.jconnection.ProgressDialogs;
import obtator.jsetting.AppSettings;
import obtator.jtscomponents.SwingUtil;
import obtator.jutils.AppLog;
import obtator.jutils.MessageBox;
import obtator.jutils.StringUtils;
import obtator.trader.common.url.LinkTarget;

public class LoginConnectionController extends BaseConnectionControl implements ReadOnlyState {

   /** The login form this controller serves. */
   private final DemoLoginForm host;

   @Override
   public obtator.jclient.login.LoginMode getLoginMode() {
      // Taken from the active view, so it follows the read-only client once one is bound.
      return activeView().getLoginMode();
   }

   @Override
   public boolean isInteractiveLogin() {
      return true;
   }

   @Override
   public HotBackupStrategy getHotBackupStrategy() {
      return HotBackupStrategy.ON;
   }

   @Override
   protected boolean isWindowOwner() {
      return true;
   }

   @Override
   public long getTimeoutMillis() {
      return Long.MAX_VALUE;
   }

   /**
    * Instantiates a new login connection controller.
    *
    * @param host the host
    * @param authPref the auth pref
    */
   public LoginConnectionController(DemoLoginForm host, UserCredentials authPref) {

      // The connection settings are read from the argument before this.host is assigned; a null
      // host fails here.
      super(authPref, host.getConnectionSettings());
      this.host = host;
   }

   @Override
   public boolean isSecondaryLogin() {

      return host.isSecondaryLogin();
   }

   @Override
   public boolean isRestrictedLogin() {

      return host.isRestrictedLogin();
   }

   /**
    * Gets the bee user of the host.
    *
    * @return bee user
    */
   @Override
   public BeeUser getBeeUser() {

      return host.getBeeUser();
   }

   private ReadOnlyLaunchController getReadonlyConnection() {

      // Reaches the read-only controller through the connection's auth messenger; with a flow key,
      // a missing connection or messenger gives null.
      String CRASH_ = ApplicationContext.getFlowKey();
      ReadOnlyLaunchController readOnlyGui = null;
      Connection connection = getConnection();
      if (CRASH_ != null) {
         if (connection == null) {
            return readOnlyGui;
         }
         connection = getConnection();
      }
      AuthMessenger messenger = connection.getAuthMessenger();
      if (CRASH_ != null) {
         if (messenger == null) {
            return readOnlyGui;
         }
         messenger = getConnection().getAuthMessenger();
      }
      readOnlyGui = messenger.getReadOnlyController();
      // Without a flow key the controller is returned here, so the state and listener below are
      // never installed.
      if (CRASH_ == null)
         return readOnlyGui;
      // A null state marks a controller not yet set up, so the state and listener are added once
      // and repeated calls add no more listeners.
      if (readOnlyGui.getReadOnlyState() == null) {
         readOnlyGui.setReadOnlyState(this);
         ReadOnlyLaunchController gui = readOnlyGui; // in read-only mode the login window is the read-only client
         // The listener binds the host as client when read-only mode turns on and clears the
         // client when it turns off.
         gui.addListener(readOnly -> gui.setClient(readOnly ? host : null));
      }
      return readOnlyGui;
   }

   private LoginView activeView() {

      LoginView clientGui = host;
      String BError = ApplicationContext.getFlowKey();
      LoginConnectionController controller = this;
      // With a flow key the host is used unless isConnectionReady; without one the read-only
      // client is asked for directly.
      if (BError != null) {
         if (!controller.isConnectionReady()) {
            return clientGui;
         }
         controller = this;
      }
      clientGui = controller.getReadonlyConnection().getClient();
      return clientGui;
   }

   private boolean isConnectionReady() {

      String BError = ApplicationContext.getFlowKey();
      ReadOnlyLaunchController readOnlyGui = getReadonlyConnection();
      boolean ready;
      if (BError != null) {
         if (readOnlyGui == null) {
            return false;
         }
         readOnlyGui = getReadonlyConnection();
      }
      boolean b = readOnlyGui.isReadOnly();
      if (BError != null) {
         if (!b) {
            return false;
         }
         b = getReadonlyConnection().hasClient();
      }
      // Ready means a read-only controller exists, is in read-only mode and has a client; without
      // a flow key only the read-only flag is returned.
      if (BError == null)
         return b;
      if (b) {
         ready = true;
      } else {
         ready = false;
      }
      return ready;
   }

   /**
    * Gets the installer type code.
    *
    * @return the type
    */
   @Override
   public String getInstallerCode() {

      String BError = ApplicationContext.getFlowKey();
      String code = "S";
      boolean s = InstallerType.getInstance().isInstall4jUpdatable();
      // Only an updatable install4j install with a flow key yields "I"; every other path returns
      // "S", because the standalone check sets the same value as the default.
      if (BError != null) {
         if (s) {
            code = "I";
            if (BError != null)
               return code;
         }
         s = InstallerType.getInstance().isInstall4jStandalone();
      }
      if (s) {
         code = "S";
      }
      return code;
   }

   /**
    * Shows a login error, clearing the login fields first unless the error keeps them.
    *
    * @param message the message
    * @param port the port
    * @param theme the theme
    * @param clearLoginForm 1 to show the error through the link target
    */
   @Override
   public void onLoginError(String message, Integer port, AuthTheme theme,
           int clearLoginForm) {

      String BError = ApplicationContext.getFlowKey();
      // Soft errors leave the typed user name and password in place; any other message clears them
      // first.
      if (!ErrorMessages.isSoftError(message)) {
         activeView().clearFields();
      }
      Icon icon;
      AuthTheme themeRef = theme;
      // With a flow key a missing theme gives no icon; without one the theme is dereferenced
      // directly.
      if (BError != null) {
         if (themeRef == null) {
            icon = null;
         } else {
            themeRef = theme;
            icon = themeRef.getIcon();
         }
      } else {
         icon = themeRef.getIcon();
      }

      startLogin(message, port, icon, clearLoginForm);

   }

   /**
    * Shows an authentication error.
    *
    * @param auth the authentication status
    * @param port the port
    * @param theme the theme
    */
   @Override
   public void onAuthError(AuthStatus auth, Integer port, AuthTheme theme) {

      boolean b = ErrorMessages.isSoftError(auth.getLabel());
      String BError = ApplicationContext.getFlowKey();
      // Fields are kept for soft labels, and with a flow key also when the status is enabled.
      if (BError != null) {
         if (!b) {
            b = auth.isEnabled();
         }
      }
      if (!b) {
         activeView().clearFields();
      }
      Icon icon;
      AuthTheme themeRef = theme;
      if (BError != null) {
         if (themeRef == null) {
            icon = null;
         } else {
            themeRef = theme;
            icon = themeRef.getIcon();
         }
      } else {
         icon = themeRef.getIcon();
      }

      // Integer.MAX_VALUE is never 1, so auth errors always run the task through AppLog.execute
      // rather than through the link target.
      startLogin(auth.getLabel(), port, icon, Integer.MAX_VALUE);
   }

   /**
    * Records the login statistics and runs the login error task.
    *
    * @param user the message shown
    * @param port the port
    * @param theme the icon
    * @param clearLoginForm 1 to run the task through the link target
    */
   private void startLogin(String user, Integer port, Icon theme,
           int clearLoginForm) {

      String BError = ApplicationContext.getFlowKey();
      LoginStats feature = getStats();
      UserCredentials uc = getCredentials();
      // With a flow key, the failed attempt is reported to the stats with the server host and
      // account when both stats and credentials exist; then the ad cache is hidden and the login
      // is marked failed.
      if (BError != null) {
         if (feature != null) {
            if (uc != null) {
               feature.setServer(getConnection().getServerInfo().getHost());
               feature.setAccount(uc.getEffectiveAccount(), isSecondaryLogin());
               feature.submit();
            }
         }
         AdCacheProvider.hide();
         setLoginFailed(true);
      }
       LoginErrorTask loginErrorTask = new LoginErrorTask(this, user, port, theme);
      // With a flow key, the value 1 hands the task to LinkTarget inside a LoginErrorLauncher, and
      // any other value runs it through AppLog.execute.
      if (clearLoginForm == 1) {
        LinkTarget.schedule(new LoginErrorLauncher(this, loginErrorTask));
         if (BError != null)
            return;
      }
      AppLog.execute(loginErrorTask);
   }

   /**
    * Reset login fields.
    */
   private void resetLoginFields() {

      // Readies the form for another attempt; the view is enabled before focus is requested
      // because Swing does not give focus to a disabled component.
      ProgressDialogs.hide(activeView().getParentWindow());
      setLoginFailed(false);
      activeView().setBusy(true);
      activeView().setEnabled(true);
      activeView().getPasswordField().requestFocus();
   }

   /**
    * Show message window.
    *
    * @param parent the parent
    * @param title the title
    * @param message the message
    * @param messageType the message type
    * @param theme the theme
    */
   private void showMessageWindow(Window parent, String title,
           String message, int messageType, Icon theme) {

      
      String BError = ApplicationContext.getFlowKey();
      // With a flow key and no icon, the standard message box is used with the type boxed as an
      // Integer; otherwise a MessageDialog shows the icon.
      if (BError != null && theme == null) {
         MessageBox.show(parent, title, message, Integer.valueOf(messageType));
      } else {
         MessageDialog dialog = new MessageDialog(parent, title, message,
                 theme);
         dialog.setVisible(true);
      }
     
   }

   /**
    * Lockout.
    */
   @Override
   public void onLockout() {

      // Unlike a login error, a lockout always clears the fields before LoginWaitTask is queued.
      activeView().clearFields();
      AdCacheProvider.hide();
      setLoginFailed(true);
      AppLog.execute(new LoginWaitTask(this));
   }

   @Override
   public void onPasswordExpired() {

      AdCacheProvider.hide();
      setLoginFailed(true);

      // The prompt is queued through AppLog.execute, and onPasswordChangeDone runs when the notice
      // frame calls back.
      AppLog.execute(this::promptPasswordChange);
   }

   /**
    * Disconnects because SSL is needed and tells the user.
    *
    * @param errCode the err code
    */
   @Override
   public void onNeedSsl(int errCode) {

      Connection bcon = getConnection();
      // The connection is dropped with NEED_SSL before the prompt, which receives that same
      // connection and the current control.
      bcon.disconnect(errCode, DisconnectReason.NEED_SSL);
       jclient.SslPrompt.show(activeView().getParentWindow(), bcon, this.getControl());

   }

   /**
    * Hand off.
    *
    * @param accountType the account type
    * @return the control
    */
   @Override
   public Connection2 handOff(int accountType) {

      // Pending work is cancelled, the user field is locked and the form is disabled and marked
      // not busy before the control is handed back.
      cancelPending();
      activeView().getUserField().setEditable(false);
      activeView().setEnabled(false);
      String crash = ApplicationContext.getFlowKey();
      activeView().setBusy(false);
      boolean flag = getCredentials().isDemo();
      obtator.jsetting.IniFile.setFlag(flag); // Logon/LastDemoLogon
      // With a flow key, a non-demo login that is no longer in progress has its password emptied,
      // the login is reset, and flag is reused to mean the settings directory is fixed.
      if (crash != null) {
         if (!flag) {
            flag = activeView().isLoggingIn();
            if (!flag) {
               activeView().getPasswordField().setText("");
               activeView().getPasswordField().setCaretPosition(0);
            }
         }
         activeView().resetLogin();
         flag = DemoLoginForm.isSettingsDirFixed();
      }

      // Without a flow key, flag still holds the demo test, so only demo logins reach
      // onLoginSuccess; an unfixed directory is written to the ini only when it differs from the
      // stored one.
      if (!flag) {
         String dirName = AppSettings.getSettingsDir();
         if (crash != null) {
            if (!StringUtils.equals(dirName, AppSettings.getInstance()
                                                             .getIniSettingsDir())) {
               AppLog.info("Save setting dir to ini file: " + dirName);
               obtator.jsetting.IniFile.writeSettingsIfEnabled(dirName);
            }
            activeView().onLoginSuccess();
         }
      } else {
         activeView().onLoginSuccess();
      }

      return getControl();

   }

   /**
    * On disconnect.
    *
    * @param reason disconnect reason
    */
   @Override
   public void onDisconnected(DisconnectEvent reason) {

      String BError = ApplicationContext.getFlowKey();
      LoginConnectionController controller;
      // With a flow key, a disconnect by design that is not part of a restart is final, so
      // onFinalDisconnect runs before the control is told.
      if (reason.getReason() == DisconnectReason.DISCONNECT_BY_DESIGN) {
         controller = this;
         if (BError != null) {
            if (!controller.isRestarting()) {
               onFinalDisconnect(false);
            }
            controller = this;
         }
      } else {
         controller = this;
      }
      Connection2 control = controller.getControl();
      Connection2 current;
      current = control;
      if (BError != null) {
         if (current == null) {
            return;
         }
         current = control;
      }
      // Waits up to 60000 ms, one minute, for the control to initialize; a timeout only logs a
      // warning, and the disconnect is still passed on.
      if (BError != null) {
         if (!current.waitForInit(60000)) {
            AppLog.warn(
                    "Timeout while waiting for control initialization");
         }
         current = control;
      }
      current.handleDisconnect(reason);
   }

   /**
    * Handles the final disconnect and runs the welcome task.
    *
    * @param timeLimit passed to the welcome task
    */
   @Override
   public void onFinalDisconnect(boolean timeLimit) {

      cancelPending();
      getLoginMode().getDisconnectListener().onFinalDisconnect();
      // timeLimit is inverted for the welcome task; onDisconnected passes false, so that task gets
      // true.
      AppLog.execute(new WelcomeShowTask(this, !timeLimit));
   }

   /**
    * Restart login.
    *
    * @param resetFlow the reset flow
    * @param message the message
    */
   @Override
   public void restartLogin(int resetFlow, String message) {

      String BError = ApplicationContext.getFlowKey();
      // The SubmitAction is queued first; the disconnect then uses DISCONNECT_BY_DESIGN, the
      // reason onDisconnected treats as final unless restarting.
      AppLog.execute(new SubmitAction(this, message));
      Connection bcon = getConnection();
      Connection target;
      target = bcon;
      if (BError != null) {
         if (target == null) {
            return;
         }
         target = bcon;
      }
      target.disconnect(resetFlow, DisconnectReason.DISCONNECT_BY_DESIGN);
   }

   /**
    * Gets the login window.
    *
    * @return the login window
    */
   @Override
   protected Window getLoginWindow() {

      String crash = ApplicationContext.getFlowKey();
      Window sWin = AdCacheProvider.getWindow();
      // The ad window is preferred. With a flow key, the fallback is the control's window when it
      // is showing, else the active view's parent; without a flow key the ad window is returned
      // even when null.
      if (crash != null) {
         if (sWin != null) {
            sWin = AdCacheProvider.getWindow();
         } else {
            LoginConnectionController controller = this;
            if (crash != null) {
               if (controller.getControl() == null) {
                  controller = this;
                  sWin = controller.activeView().getParentWindow();
               } else {
                  if (controller.getControl().isShowing()) {
                     sWin = getControl().getWindow();
                  } else {
                     controller = this;
                     sWin = controller.activeView().getParentWindow();
                  }
               }
            } else {
               sWin = controller.activeView().getParentWindow();
            }
         }
      }
      return sWin;
   }

   /**
    * Gets the login parent window.
    *
    * @return the login parent window
    */
   @Override
   protected Window getLoginParentWindow() {

      Window parentWindow = activeView().getParentWindow();
      return parentWindow;
   }

   /**
    * Dispose window.
    *
    * @param window the window
    */
   @Override
   protected void disposeWindow(Window window) {
      
      String cRASH_ = ApplicationContext.getFlowKey();
      Window w;
      w = window;
      // With a flow key, a themed container is closed on its own and any other window closes the
      // active view instead. Without one, the window is cast unconditionally and both closeWindow
      // and closeView run.
      if (cRASH_ != null) {
         if (!(w instanceof ThemedContainer)) {
            activeView().closeView();
            return;
         }
         w = window;
      }
      ((ThemedContainer) w).closeWindow(true);
      if (cRASH_ != null)
         return;
      activeView().closeView();
   }

   /**
    * Run later.
    *
    * @param runnable the runnable
    */
   @Override
   public void runLater(Runnable runnable) {
      String cRASH_ = ApplicationContext.getFlowKey();
      // The host always gets the runnable; with a flow key the active view also gets it only when
      // it is a different view, so the host does not run it twice.
      host.runLater(runnable);
      LoginView client;
      client = activeView();
      if (cRASH_ != null) {
         if (client == host) {
            return;
         }
         client = activeView();
      }
      client.runLater(runnable);
   }

   /**
    * Reports a failed update: the auto update message, or else the download error.
    * 
    * @param manual true for the auto update message
    */
   @Override
   public void reportUpdateFailure(boolean manual) {
      
      String BError = ApplicationContext.getFlowKey();
      // With a flow key, a false manual queues DownloadErrorExitTask on the EDT; every other case
      // queues AutoUpdateLoginFailedTask.
      if (BError != null) {
         if (!manual) {
            StringUtils.invokeLaterOnEdt(new DownloadErrorExitTask(this));
            return;
         }
      }
      StringUtils.invokeLaterOnEdt(new AutoUpdateLoginFailedTask(this));
   }

   /**
    * Lets the open application window handle the log off.
    *
    * @param userName the user name
    */
   @Override
   public void onLogoff(String userName) {

      String crash = ApplicationContext.getFlowKey();
      
      // Looks up an open DemoLoginForm frame; with a flow key nothing happens when none is found.
      DemoLoginForm frame = SwingUtil.findFrame(DemoLoginForm.class);
      if (crash != null) {
         if (frame != null) {
            frame.handleLogoff();
         }
      } else {
         frame.handleLogoff();
      }
   }

   /**
    * Prompt password change.
    */
   private void promptPasswordChange() {

      PasswordNoticeFrame.showExpired(activeView().getParentWindow(),
              this::onPasswordChangeDone);
   }

   private void onPasswordChangeDone() {

      String BError = ApplicationContext.getFlowKey();
      setLoginFailed(false);
      LoginConnectionController controller = this;
      // With a flow key and a showing control, that control is activated and the form is left as
      // it is; otherwise the active view is marked busy.
      if (BError != null) {
         if (controller.getControl() == null) {
            controller = this;
         } else {
            if (controller.getControl().isShowing()) {
               getControl().activate(false);
               return;
               
            }
            controller = this;
         }
      }
      controller.activeView().setBusy(true);
   }

   /**
    * These static accessors let the package's task classes reach private members;
    * AutoUpdateLoginFailedTask and DownloadErrorExitTask use this one to find the parent for their
    * dialogs.
    */
   static LoginView activeView(
           LoginConnectionController activeView) {
      return activeView.activeView();
   }

   static void showMessageWindow(
           LoginConnectionController showMessageWindow,
           Window parent, String title, String message,
           int messageType, Icon theme) {
      showMessageWindow.showMessageWindow(parent, title, message,
              messageType, theme);
   }

   /**
    * Only sets the login-failed flag to the given value; disconnectSilently below does the same.
    */
   static void disconnect(LoginConnectionController disconnect,
           boolean reporting) {
      disconnect.setLoginFailed(reporting);
   }

   static void disconnectSilently(
           LoginConnectionController disconnectSilently,
           boolean reporting) {
      disconnectSilently.setLoginFailed(reporting);
   }

   /**
    * This and the later connection and control accessors all return getControl().
    */
   static Connection2 connectionOf(
           LoginConnectionController connectionOf) {
      return connectionOf.getControl();
   }

   static Connection2 controlOf(
           LoginConnectionController controlOf) {
      return controlOf.getControl();
   }

   static Connection2 connectionFor(
           LoginConnectionController connectionFor) {
      return connectionFor.getControl();
   }

   static Connection2 controlFor(
           LoginConnectionController controlFor) {
      return controlFor.getControl();
   }

   static Connection2 connectionAt(
           LoginConnectionController connectionAt) {
      return connectionAt.getControl();
   }

   static boolean isReadyFor(
           LoginConnectionController isReadyFor) {
      return isReadyFor.isConnectionReady();
   }

   static Connection2 controlAt(
           LoginConnectionController controlAt) {
      return controlAt.getControl();
   }

   /**
    * The chosen server becomes the one the next log-in connects to (Communication/Peer).
    */
   static void applyServer(obtator.jclient.login.LoginServer server) {
      // Stores server.toString() as the Peer value in the communication section.
      obtator.jsetting.IniFile.setSingleValue(obtator.jsetting.IniFile.COMMUNICATION_SECTION, "Peer", server.toString());
   }

   static void resetFields(
           LoginConnectionController resetLoginFields) {
      resetLoginFields.resetLoginFields();

   }

   /** The GDPR answers go to the URL configuration endpoint. */
   LoginConnectionController getGdprHandler() {
      return this;
   }

   void handle(obtator.jtscomponents.ConsentAnswer answer) {
      // The answer is logged with the login name, and only answer.getValue() is sent.
      AppLog.info("GDPR consent answer " + answer + " for " + getLoginName());
      obtator.trader.common.url.UrlService.sendGdprConsent(answer.getValue());
   }
}
