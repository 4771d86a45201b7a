package obtator.jauthentication;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jclient.login.UserCredentials;
import obtator.jconnection.ConnectionHandle;

/**
 * The controller side of a log-in: the credentials, the connection they go over, and a monitor
 * that reports when the server stops answering.
 */
public abstract class AuthConfig {

    private static final Logger logger = LogManager.getLogger(AuthConfig.class);

    /** "#%#%" and the 4-byte length in front of each frame. */
    public static final int HEADER_LENGTH = 8;

    private ConnectionHandle connection;

    private volatile UserCredentials credentials;

    private volatile AuthResponseMonitorThread responseMonitor;

    protected AuthConfig(UserCredentials credentials) {
        this.credentials = credentials;
    }

    public UserCredentials getCredentials() {
        return this.credentials;
    }

    protected void setCredentials(UserCredentials credentials) {
        this.credentials = credentials;
    }

    public String getLoginName() {
        return this.credentials == null ? null : this.credentials.getUserName();
    }

    /**
     * Takes the new connection, sends the log-in over it and from then on expects a response
     * within timeout seconds.
     */
    protected void onConnected(ConnectionHandle connection, int timeout) {
        this.connection = connection;
        this.responseMonitor = new AuthResponseMonitorThread(this, timeout, "AuthResponseMonitor",
                Thread.currentThread().getThreadGroup(), false);
        this.responseMonitor.setLastResponseTime(System.currentTimeMillis());
        this.responseMonitor.start();
        new ConnectionNotifyTask(this).run();
    }

    /** A response arrived: the no-response timeout counts from now. */
    public void onResponse() {
        if (this.responseMonitor != null) {
            this.responseMonitor.setLastResponseTime(System.currentTimeMillis());
        }
    }

    /** Stops expecting responses, e.g. once logged in. */
    protected void stopResponseMonitor() {
        if (this.responseMonitor != null) {
            this.responseMonitor.interrupt();
            this.responseMonitor = null;
        }
    }

    /** Ends the session: disconnects and forgets the stored token of the account. */
    public void logout() {
        stopResponseMonitor();
        new DisconnectTask(this).run();
    }

    /** The server did not answer within the timeout. */
    protected abstract void onNoResponseTimeout();

    /** The server accepted the log-in. */
    protected abstract void onAuthenticated();

    /** Logs a step of the authentication; source names the server side ("CCP", "farm"). */
    static void updateStatus(String status, String source, boolean loginInProgress) {
        logger.info("{} [{}]{}", status, source, loginInProgress ? " (login in progress)" : "");
    }

    static ConnectionHandle getConnection(AuthConfig config) {
        return config.connection;
    }

    static UserCredentials getCredentials(AuthConfig config) {
        return config.credentials;
    }
}
