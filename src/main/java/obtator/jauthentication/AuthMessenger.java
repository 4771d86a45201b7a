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

    default void open() {
    }

    default void onStatusChanged(int code) {
    }

    default void setCredentials(UserCredentials user) {
    }

    default void onResourceRequested(int id, String resourceName) {
    }

    default void onAuthOption(int id, AuthOption credentials) {
    }

    default void onAuthResult(int id, AuthOption credentials, AuthResult result) {
    }

    default void onLoginAttempt(int username, String hashedPwd, int userType) {
    }

    default void onRequestStarted(int id) {
    }

    default void onRequestCompleted(int id) {
    }

    /** The authentication with this request id was refused. */
    void onRequestFailed(int id);

    void close();

    default void reset() {
    }

    default void onSessionStarted(int id) {
    }

    default void onSessionEnded(int id) {
    }

    default void onTimeout(int id) {
    }

    default void onRetry(int id) {
    }

    default void onAuthResponse(AuthResponse response) {
    }

    default void onResponseReceived(int id, AuthResponse response, String resourceName, Date date, AuthChannel othersPubKey,
            boolean decrypt) {
    }

    default void onUserStateChanged(int newUserState, AuthChannel channel) {
    }

    default void onChannelError(int errCode, AuthChannel channel) {
    }

    /** Runs the action for the channel, off the caller's thread. */
    void runOnChannel(Runnable action, AuthChannel channel);

    default void onSequenceChanged(int newSeqNo, AuthChannel channel) {
    }

    BeeUser getUser();

    boolean isConnected();

    boolean isLoggedIn();

    boolean isSecure();

    default boolean isEncrypted() {
        return false;
    }

    default void onKeyExpired(int id) {
    }

    default boolean isReconnecting() {
        return false;
    }

    boolean isClosed();

    ConnectionType getConnectionType();

    String getDescription();

    String getHost();

    default IsvSession getSession() {
        return null;
    }

    boolean isAuthenticated();

    boolean isPrimary();

    default boolean isBackup() {
        return false;
    }

    ReadOnlyLaunchController getReadOnlyController();

    String getUserName();

    Boolean getAutoLogin();

    Locale getLocale();

    default void onResourceReleased(int id, String resourceName) {
    }

    boolean isSslEnabled();

    CipherEngine getKey(int id, boolean updateTime);

    CipherStatus getCipherStatus();

    default void setPeerAddress(String peerAddress) {
    }

    default void setConflict(boolean conflict) {
    }

    default String getServerVersion() {
        return null;
    }

    default void onResourceRemoved(String resourceName) {
    }

    void shutdown();

    boolean isShutdown();

    default String getRegion() {
        return null;
    }

    default String getZone() {
        return null;
    }

    void setServerInfo(String serverInfo);

    /** An authentication step failed; the text says which. */
    void reportError(int reqId, String text);

    /** Sends whatever is queued. */
    default void flush() {
    }

    /** A response of the exchange was processed. */
    void acknowledge();

    /** The user cancelled the exchange. */
    void cancel();

    /** The exchange ended. */
    void stop();

    /** What the server left to pick up after the exchange; empty when nothing. */
    default String getPickup() {
        return "";
    }

    void sendAuthRequest(int sequence);

    void sendProgress(int sequence);

    default TokenInfo getTokenInfo() {
        return null;
    }

    default String getPortType() {
        return null;
    }

    default boolean isLauncher21() {
        return false;
    }

    default boolean isLauncher24() {
        return false;
    }

    boolean isLauncher26();

    default boolean isMapProdToPaper() {
        return false;
    }

    default String getExtraData() {
        return null;
    }

    boolean isClientUseSsl();

    default String getClientTag() {
        return null;
    }

    default String getClientInfo() {
        return null;
    }
}
