package obtator.jauthentication;

import java.util.Date;
import java.util.Locale;

import obtator.iserver.IsvSession;
import obtator.jauthentication.crypt.CipherEngine;
import obtator.jauthentication.crypt.CipherStatus;
import obtator.jclient.BeeUser;
import obtator.jclient.login.UserCredentials;
import obtator.jclient.readonly.ReadOnlyLaunchController;

/**
 * A connection to a server as the authentication classes see it: its state, what the connect
 * request carries, and the events of the exchanges run over it.
 */
public interface AuthMessenger extends AuthClient {

    void open();

    void onStatusChanged(int code);

    void setCredentials(UserCredentials user);

    void onResourceRequested(int id, String resourceName);

    void onAuthOption(int id, AuthOption credentials);

    void onAuthResult(int id, AuthOption credentials, AuthResult result);

    void onLoginAttempt(int username, String hashedPwd, int userType);

    void onRequestStarted(int id);

    void onRequestCompleted(int id);

    /** The authentication with this request id was refused. */
    void onRequestFailed(int id);

    void close();

    void reset();

    void onSessionStarted(int id);

    void onSessionEnded(int id);

    void onTimeout(int id);

    void onRetry(int id);

    void onAuthResponse(AuthResponse response);

    void onResponseReceived(int id, AuthResponse response, String resourceName, Date date, AuthChannel othersPubKey,
            boolean decrypt);

    void onUserStateChanged(int newUserState, AuthChannel channel);

    void onChannelError(int errCode, AuthChannel channel);

    /** Runs the action for the channel, off the caller's thread. */
    void runOnChannel(Runnable action, AuthChannel channel);

    void onSequenceChanged(int newSeqNo, AuthChannel channel);

    BeeUser getUser();

    boolean isConnected();

    boolean isLoggedIn();

    boolean isSecure();

    boolean isEncrypted();

    void onKeyExpired(int id);

    boolean isReconnecting();

    boolean isClosed();

    ConnectionType getConnectionType();

    String getDescription();

    String getHost();

    IsvSession getSession();

    boolean isAuthenticated();

    boolean isPrimary();

    boolean isBackup();

    ReadOnlyLaunchController getReadOnlyController();

    String getUserName();

    Boolean getAutoLogin();

    Locale getLocale();

    void onResourceReleased(int id, String resourceName);

    boolean isSslEnabled();

    CipherEngine getKey(int id, boolean updateTime);

    CipherStatus getCipherStatus();

    void setPeerAddress(String peerAddress);

    void setConflict(boolean conflict);

    String getServerVersion();

    void onResourceRemoved(String resourceName);

    void shutdown();

    boolean isShutdown();

    String getRegion();

    String getZone();

    void setServerInfo(String serverInfo);

    /** An authentication step failed; the text says which. */
    void reportError(int reqId, String text);

    /** Sends whatever is queued. */
    void flush();

    /** A response of the exchange was processed. */
    void acknowledge();

    /** The user cancelled the exchange. */
    void cancel();

    /** The exchange ended. */
    void stop();

    /** What the server left to pick up after the exchange; empty when nothing. */
    String getPickup();

    void sendAuthRequest(int sequence);

    void sendProgress(int sequence);

    TokenInfo getTokenInfo();

    String getPortType();

    boolean isLauncher21();

    boolean isLauncher24();

    boolean isLauncher26();

    boolean isMapProdToPaper();

    String getExtraData();

    boolean isClientUseSsl();

    String getClientTag();

    String getClientInfo();
}
