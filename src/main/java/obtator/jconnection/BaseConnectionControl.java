package obtator.jconnection;

import java.awt.Window;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.download.LauncherJarDownloader;
import obtator.download.util.DownloadManager;
import obtator.download.util.JarUpdater;
import obtator.feature.welcome.AdCacheProvider;
import obtator.feature.welcome.SplashFrame;
import obtator.gstat.LoginStats;
import obtator.jauthentication.AuthConfig;
import obtator.jauthentication.AuthContext;
import obtator.jauthentication.AuthStatus;
import obtator.jauthentication.AuthTheme;
import obtator.jclient.BeeUser;
import obtator.jclient.login.LoginMode;
import obtator.jclient.login.UserCredentials;
import obtator.jconnection.validate.NetworkConnectionMonitor;
import obtator.jsetting.IniFile;
import obtator.trader.common.tag.TagKeys;
import obtator.jutils.NamedThread;

/**
 * Runs a log-in for a login window: connects to the login server of the settings
 * (Communication/Peer, "host:port"), sends the log-in and reports the outcome through the
 * subclass: handOff on success, onLoginError when it fails, onDisconnected when an established
 * session ends.
 */
public abstract class BaseConnectionControl extends AuthConfig {

    private static final Logger logger = LogManager.getLogger(BaseConnectionControl.class);

    private final String settings;

    private volatile Connection connection;

    private Connection2 control;

    private LoginStats stats;

    private volatile boolean loginFailed;

    private volatile boolean restarting;

    protected BaseConnectionControl(UserCredentials credentials, String settings) {
        super(credentials);
        this.settings = settings;
    }

    /** Logs the user in; returns at once, the outcome arrives on the subclass's callbacks. */
    public void connect(UserCredentials credentials) {
        this.restarting = this.connection != null && !this.connection.isClosed();
        cancelPending();
        setCredentials(credentials);
        credentials.setAuthenticator(IniFile.getAuthToken(credentials.getUserName())); // the device used last
        this.loginFailed = false;
        String peer = IniFile.getPeer();
        if (peer == null || peer.indexOf(':') <= 0) {
            onLoginError(ErrorMessages.NO_SERVER, null, null, 0);
            return;
        }
        ConnectionInfo server = ConnectionInfo.parse(peer, false);
        Connection con = new Connection(server);
        con.setBeeUser(getBeeUser());
        new AuthContext(con, credentials, this);
        con.setDisconnectListener(event -> onConnectionClosed(con, event));
        new NetworkConnectionMonitor(con).startMonitoring();
        this.connection = con;
        obtator.feature.telemetry.LoginTelemetry.getInstance().startLogin(credentials.getEffectiveAccount()); // the attempt's record takes them
        this.stats = new LoginStats();
        logger.info("Logging in {} at {} [settings={}]", credentials.getUserName(), server.getName(), this.settings);
        ProgressDialogs.show(getLoginParentWindow(), "Connecting to " + server.getHost() + "...");
        new NamedThread(() -> {
            try {
                con.connect();
                onConnected(con, (int) Math.min(getTimeoutMillis() / 1000L, Integer.MAX_VALUE / 1000));
            } catch (IOException e) {
                onConnectionClosed(con, new DisconnectEvent(0, server.getEndpoint(), DisconnectReason.DISCONNECT_ON_BROKEN_SOCKET,
                        "Cannot connect to " + server.getName() + " - " + e.getMessage(), e));
            }
        }, "LoginConnect").start();
    }

    private void onConnectionClosed(Connection con, DisconnectEvent event) {
        // A connection dropped for SSL is taken up again through the SSL prompt.
        if (con != this.connection || event.getReason() == DisconnectReason.NEED_SSL) {
            return;
        }
        stopResponseMonitor();
        ProgressDialogs.hide(getLoginParentWindow());
        if (con.isAuthenticated()) {
            runLater(() -> onDisconnected(event));
        } else if (!this.loginFailed && event.getText() != null) {
            runLater(() -> onLoginError(event.getText(), con.getServerInfo().getPort(), null, 0));
        } else if (!this.loginFailed && event.getReason() == DisconnectReason.DISCONNECT_BY_DESIGN) { // the user cancelled
            obtator.feature.welcome.SplashLauncher.getInstance().close();
            runLater(() -> onDisconnected(event));
        }
    }

    @Override
    protected void onAuthenticated() {
        stopResponseMonitor();
        ProgressDialogs.hide(getLoginParentWindow());
        DownloadManager download = LauncherJarDownloader.getDownloadCache();
        if (download == null) {
            runLater(() -> startSession());
            return;
        }
        // The program takes over once its jars are downloaded; the welcome frame shows the progress.
        new DownloadCompletionThread(new DownloadHandler() {
            @Override
            protected void onProgress(long bytes, long size) {
                SplashFrame splash = AdCacheProvider.currentSplash();
                if (splash != null) {
                    splash.stopCountdown();
                    splash.setStatus(TagKeys.DOWNLOADING_TWS_JARS.getTranslated() + (size > 0 ? " " + bytes * 100 / size + "%" : ""), false);
                }
            }

            @Override
            protected void onDownloadError() {
                // Told on every poll while the error holds: reported once, when the download is over.
            }

            @Override
            protected void onDownloadComplete() {
                runLater(() -> startSession());
                // After the hand-off, which hides the login window that owns the error dialog.
                if (download.hasError()) {
                    reportUpdateFailure(false);
                }
            }
        }, "JTS-DownloadWait", download).start();
    }

    /**
     * The hand-off: the class loader over the downloaded jars (for the event and JTS threads), then
     * the session over the authenticated connection, registered as the current one.
     */
    private void startSession() {
        JarUpdater jars = LauncherJarDownloader.getDownloader();
        if (jars != null) {
            jars.ensureClassLoader();
        }
        ApplicationSession session = new ApplicationSession(this.connection, this);
        this.control = session;
        ConnectionRegistry.setConnection(session);
        handOff(0);
        session.initialized();
    }

    @Override
    protected void onNoResponseTimeout() {
        this.connection.disconnect(ErrorMessages.NO_RESPONSE, DisconnectReason.DISCONNECT_ON_BROKEN_SOCKET);
    }

    /** Stops waiting for a log-in still under way; an established session stays. */
    protected void cancelPending() {
        stopResponseMonitor();
        Connection con = this.connection;
        if (con != null && !con.isAuthenticated() && !con.isClosed()) {
            this.connection = null;
            con.disconnect((String) null, DisconnectReason.DISCONNECT_BY_DESIGN);
        }
    }

    public Connection getConnection() {
        return this.connection;
    }

    public Connection2 getControl() {
        return this.control;
    }

    public LoginStats getStats() {
        return this.stats;
    }

    public void setLoginFailed(boolean loginFailed) {
        this.loginFailed = loginFailed;
    }

    public boolean isRestarting() {
        return this.restarting;
    }

    public abstract LoginMode getLoginMode();

    public abstract boolean isInteractiveLogin();

    public abstract HotBackupStrategy getHotBackupStrategy();

    protected abstract boolean isWindowOwner();

    public abstract long getTimeoutMillis();

    public abstract boolean isSecondaryLogin();

    public abstract boolean isRestrictedLogin();

    public abstract BeeUser getBeeUser();

    public abstract String getInstallerCode();

    public abstract void onLoginError(String message, Integer port, AuthTheme theme, int clearLoginForm);

    public abstract void onAuthError(AuthStatus auth, Integer port, AuthTheme theme);

    public abstract void onLockout();

    public abstract void onPasswordExpired();

    public abstract void onNeedSsl(int errCode);

    /** Takes over the logged-in session; returns the application session it goes to. */
    public abstract Connection2 handOff(int accountType);

    public abstract void onDisconnected(DisconnectEvent reason);

    public abstract void onFinalDisconnect(boolean timeLimit);

    public abstract void restartLogin(int resetFlow, String message);

    protected abstract Window getLoginWindow();

    protected abstract Window getLoginParentWindow();

    protected abstract void disposeWindow(Window window);

    public abstract void runLater(Runnable runnable);

    public abstract void reportUpdateFailure(boolean manual);

    public abstract void onLogoff(String userName);
}
