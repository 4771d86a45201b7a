/*
 * KeyCache that does nothing: every callback and command override has an empty body, and every
 * query returns a fixed neutral answer, mostly false or null. Its only state is a
 * ReadOnlyLaunchController, created in the constructor and returned by getReadOnlyController. Code
 * holding an instance can call any method without reaching a server, but it must cope with null
 * from the getters for user, session, host, locale, key and token info.
 */
package obtator.trader.common.url;

import java.util.Date;
import java.util.Locale;

import obtator.iserver.IsvSession;
import obtator.jauthentication.KeyCache;
import obtator.jauthentication.AuthChannel;
import obtator.jauthentication.AuthOption;
import obtator.jauthentication.ConnectionType;
import obtator.jauthentication.AuthResult;
import obtator.jauthentication.AuthResponse;
import obtator.jauthentication.TokenInfo;
import obtator.jauthentication.crypt.CipherEngine;
import obtator.jauthentication.crypt.CipherStatus;
import obtator.jclient.BeeUser;
import obtator.jclient.login.UserCredentials;
import obtator.jclient.readonly.ReadOnlyLaunchController;

class NullUrlConnection extends KeyCache {
    /**
     * Created once per instance, and getReadOnlyController always returns this same object.
     */
    private final ReadOnlyLaunchController readOnlyState;

    /**
     * Private, so an instance can only be created from inside this class.
     */
    private NullUrlConnection() {
        this.readOnlyState = new ReadOnlyLaunchController();
    }

    /**
     * open, close, reset, shutdown, stop and flush are all no-ops, so calling them leaves
     * isConnected, isClosed and isShutdown at false.
     */
    @Override
    public void open() {
    }

    @Override
    public void onStatusChanged(int code) {
    }

    @Override
    public void setCredentials(UserCredentials user) {
    }

    @Override
    public void onResourceRequested(int id, String resourceName) {
    }

    /**
     * The auth callbacks ignore their arguments; nothing is stored or forwarded.
     */
    @Override
    public void onAuthOption(int id, AuthOption credentials) {
    }

    @Override
    public void onAuthResult(int id, AuthOption credentials, AuthResult result) {
    }

    @Override
    public void onLoginAttempt(int username, String hashedPwd, int userType) {
    }

    @Override
    public void onRequestStarted(int id) {
    }

    @Override
    public void onRequestCompleted(int id) {
    }

    @Override
    public void onRequestFailed(int id) {
    }

    @Override
    public void close() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void onSessionStarted(int id) {
    }

    @Override
    public void onSessionEnded(int id) {
    }

    @Override
    public void onTimeout(int id) {
    }

    @Override
    public void onRetry(int id) {
    }

    @Override
    public void onAuthResponse(AuthResponse response) {
    }

    /**
     * The response, the channel and the decrypt flag are all discarded, so no decryption takes
     * place.
     */
    @Override
    public void onResponseReceived(int id, AuthResponse response, String resourceName, Date date, AuthChannel othersPubKey, boolean decrypt) {
    }

    @Override
    public void onUserStateChanged(int newUserState, AuthChannel channel) {
    }

    @Override
    public void onChannelError(int errCode, AuthChannel channel) {
    }

    /**
     * The action is never run, not even on the caller's thread.
     */
    @Override
    public void runOnChannel(Runnable action, AuthChannel channel) {
    }

    @Override
    public void onSequenceChanged(int newSeqNo, AuthChannel channel) {
    }

    @Override
    public BeeUser getUser() {
        // Returns null rather than a placeholder user, so callers have to check for it.
        return null;
    }

    @Override
    public boolean isConnected() {
        // This flag and the status flags below all report false, so the connection never appears
        // connected, logged in, secure or encrypted.
        return false;
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public boolean isSecure() {
        return false;
    }

    @Override
    public boolean isEncrypted() {
        return false;
    }

    @Override
    public void onKeyExpired(int id) {
    }

    @Override
    public boolean isReconnecting() {
        return false;
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public ConnectionType getConnectionType() {
        // Returns DEFAULT rather than null, so callers that branch on the type still get a value.
        return ConnectionType.DEFAULT;
    }

    @Override
    public String getDescription() {
        // The one piece of descriptive text this class returns.
        return "Misc Url requestor connection";
    }

    @Override
    public String getHost() {
        return null;
    }

    @Override
    public IsvSession getSession() {
        return null;
    }

    @Override
    public boolean isAuthenticated() {
        return false;
    }

    @Override
    public boolean isPrimary() {
        return false;
    }

    @Override
    public boolean isBackup() {
        return false;
    }

    @Override
    public ReadOnlyLaunchController getReadOnlyController() {
        return this.readOnlyState;
    }

    @Override
    public String getUserName() {
        return null;
    }

    @Override
    public Boolean getAutoLogin() {
        // This getter is a boxed Boolean, so null is possible here where a primitive would have to
        // be false.
        return null;
    }

    @Override
    public Locale getLocale() {
        return null;
    }

    @Override
    public void onResourceReleased(int id, String resourceName) {
    }

    @Override
    public boolean isSslEnabled() {
        return false;
    }

    @Override
    public CipherEngine getKey(int id, boolean updateTime) {
        // No key is ever provided; the id and the updateTime flag are ignored.
        return null;
    }

    @Override
    public CipherStatus getCipherStatus() {
        // Returns UNKNOWN rather than null.
        return CipherStatus.UNKNOWN;
    }

    /**
     * The value is dropped, and no getter reflects it afterwards.
     */
    @Override
    public void setPeerAddress(String peerAddress) {
    }

    @Override
    public void setConflict(boolean conflict) {
    }

    @Override
    public String getServerVersion() {
        return null;
    }

    @Override
    public void onResourceRemoved(String resourceName) {
    }

    @Override
    public void shutdown() {
    }

    @Override
    public boolean isShutdown() {
        return false;
    }

    @Override
    public String getRegion() {
        return null;
    }

    @Override
    public String getZone() {
        return null;
    }

    @Override
    public void setServerInfo(String serverInfo) {
    }

    @Override
    public void reportError(int reqId, String text) {
    }

    @Override
    public void flush() {
    }

    @Override
    public TokenInfo getTokenInfo() {
        return null;
    }

    @Override
    public String getPortType() {
        return null;
    }

    @Override
    public boolean isLauncher21() {
        // This launcher check and the two below all answer false.
        return false;
    }

    @Override
    public boolean isLauncher24() {
        return false;
    }

    @Override
    public boolean isLauncher26() {
        return false;
    }

    @Override
    public boolean isMapProdToPaper() {
        return false;
    }

    @Override
    public String getExtraData() {
        return null;
    }

    @Override
    public boolean isClientUseSsl() {
        return false;
    }

    @Override
    public String getClientTag() {
        return null;
    }

    @Override
    public String getClientInfo() {
        return null;
    }

    @Override
    public void acknowledge() {
    }

    @Override
    public void cancel() {
    }

    @Override
    public void stop() {
    }

    @Override
    public String getPickup() {
        // Returns an empty string rather than null, unlike the other string getters here.
        return "";
    }

    /**
     * Nothing is sent, and the sequence number is ignored.
     */
    @Override
    public void sendAuthRequest(int sequence) {
    }

    @Override
    public void sendProgress(int sequence) {
    }
}
