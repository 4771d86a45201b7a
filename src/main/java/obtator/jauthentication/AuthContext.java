package obtator.jauthentication;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jclient.login.UserCredentials;
import obtator.jconnection.BaseConnection;
import obtator.jconnection.Connection;
import obtator.jconnection.DisconnectReason;
import obtator.jconnection.ErrorMessages;
import obtator.jconnection.InputBuffer;
import obtator.jconnection.PingConnection;
import obtator.jconnection.PingThread;

/**
 * The log-in over one connection to the login server: sends the connect request, decodes the
 * frames that come back (NS text messages and binary authentication packets) and runs the
 * authentication handler on them, with a timeout while waiting for the server. It is the login
 * context and the channel of the handler; the connection is its messenger.
 */
public class AuthContext implements AuthChannel, AuthCallbacks, PingConnection, TimeoutListener {

    private static final Logger logger = LogManager.getLogger(AuthContext.class);

    private static final int AUTH_TIMEOUT_MILLIS = 60000;

    private static final int PING_INTERVAL_MILLIS = 30000;

    private final Connection connection;

    private final UserCredentials credentials;

    private final AuthConfig controller;

    private final AuthenticationHandler handler;

    private final AuthMessageDecoder decoder = new AuthMessageDecoder(true);

    private final AuthTimeoutTracker timeoutTracker;

    private volatile boolean authInProgress;

    private volatile boolean authenticated;

    private PingThread pingThread;

    private final AuthenticatedConnection secureConnection;

    private String pendingUser;

    private int requestId;

    private byte[] lastPacket;

    public AuthContext(Connection connection, UserCredentials credentials, AuthConfig controller) {
        this.connection = connection;
        this.credentials = credentials;
        this.controller = controller;
        this.handler = new AuthenticationHandler(this, AuthenticationHandler.AuthenticationType.DEFAULT);
        this.timeoutTracker = new AuthTimeoutTracker(connection.getServerInfo().getName(), AUTH_TIMEOUT_MILLIS, this);
        InputBuffer buffer = connection.getInputBuffer();
        BaseConnection frames = new BaseConnection(connection.getServerInfo().getPort(),
                connection.getServerInfo().getName(), null, buffer, null) {
            @Override
            public void process() {
                processFrame(buffer);
            }
        };
        // The secure-connect answers are handled first; the frames of the log-in come after.
        this.secureConnection = new AuthenticatedConnection(frames, null, this::onSecureConnected,
                () -> onLoginFailed("Secure connection to the login server failed"), this::onSecureConnected, false, null);
        connection.setProcessor(this.secureConnection);
        connection.setAuthContext(this);
    }

    /**
     * Starts the log-in of the user: NS_SECURE_CONNECT first; once the server answers (with keys,
     * or allowing to go on without encryption) NS_CONNECT_REQUEST; the server then sends
     * NS_AUTH_START.
     */
    public void sendConnectRequest(String user) {
        this.authInProgress = true;
        this.pendingUser = user;
        this.secureConnection.setEnabled(true);
        this.timeoutTracker.start();
        send(new SecureConnectMessage(NsMessage.DEFAULT_VERSION, NsMessage.negotiateVersion(null), 0, false,
                this.secureConnection.getCipher()));
    }

    private void onSecureConnected() {
        this.secureConnection.setEnabled(false);
        ConnectRequestMessage request = new ConnectRequestMessage(NsMessage.DEFAULT_VERSION,
                NsMessage.negotiateVersion(null), this.pendingUser, false, false, new AuthParameters(), false, false,
                this.connection, false, null);
        // A user without a settings directory on this machine logs in here for the first time.
        obtator.feature.telemetry.LoginTelemetry.getCurrentRecord().onLoginMessage(obtator.jsetting.IniFile.getDirectoryForUser(this.pendingUser) == null);
        send(request);
    }

    /** Handles one complete frame, if the buffer holds one. */
    private void processFrame(InputBuffer buffer) {
        if (buffer.getBufferedCount() < NsUtils.LENGTH_OFFSET) {
            return;
        }
        byte[] data = buffer.getBytes();
        int length = this.decoder.readLength(data);
        if (data.length < length) {
            return;
        }
        buffer.consume(length);
        byte[] frame = Arrays.copyOf(data, length);
        this.timeoutTracker.resetTimeout();
        this.controller.onResponse();
        // An authentication packet starts with its big-endian class id; NS text with a digit or
        // "MISC".
        if (length > NsUtils.LENGTH_OFFSET && frame[NsUtils.LENGTH_OFFSET] == 0) {
            this.lastPacket = frame;
            try {
                this.handler.handleMessage(this.requestId, frame, length);
            } catch (Exception e) {
                logger.catching(e);
                onLoginFailed("Failed to process authentication packet - " + e);
            }
        } else {
            this.decoder.dispatchNsMessage(frame, length, true, this);
        }
    }

    /** Frames a serialized message: the "0000" length slot gets the real body length. */
    private static byte[] encode(NsMessage message) {
        byte[] bytes = message.serialize().getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(ByteFrame.intToBytes(bytes.length - NsUtils.LENGTH_OFFSET), 0, bytes, 4, 4);
        return bytes;
    }

    private void send(NsMessage message) {
        try {
            this.connection.send(encode(message));
        } catch (Exception e) {
            onLoginFailed("Failed to send " + message.getMessageType() + " - " + e);
        }
    }

    /** Ends the log-in with the error. */
    public void onLoginFailed(String text) {
        this.authInProgress = false;
        this.timeoutTracker.stop();
        logger.warn("Login to {} failed: {}", this.connection.getServerInfo().getName(), text);
        this.connection.disconnect(text, DisconnectReason.DISCONNECT_BY_DESIGN);
    }

    /**
     * A refused log-in (1693): status 2 the account is locked out, 3 its password has expired, 4 the
     * server needs SSL; these go to the controller of the login window, anything else is a refusal.
     */
    void onRefused(int reqId, int status) {
        if (status < 2 || status > 4 || !(this.controller instanceof obtator.jconnection.BaseConnectionControl)) {
            this.connection.onRequestFailed(reqId);
            return;
        }
        obtator.jconnection.BaseConnectionControl control = (obtator.jconnection.BaseConnectionControl) this.controller;
        this.authInProgress = false;
        this.timeoutTracker.stop();
        if (status == 4) {
            control.runLater(() -> control.onNeedSsl(status));
            return;
        }
        control.setLoginFailed(true);
        this.connection.disconnect((String) null, DisconnectReason.DISCONNECT_BY_DESIGN);
        control.runLater(status == 2 ? control::onLockout : control::onPasswordExpired);
    }

    public String getUserName() {
        return this.credentials.getUserName();
    }

    public boolean isAuthenticated() {
        return this.authenticated;
    }

    // The handler's view of its login context

    AuthMessenger getMessenger() {
        return this.connection;
    }

    UserCredentials getLoginParams() {
        return this.credentials;
    }

    AuthChannel getSession() {
        return this;
    }

    TokenType getTokenType() {
        return TokenType.PWD;
    }

    boolean isAuthInProgress() {
        return this.authInProgress;
    }

    boolean isReauthentication() {
        return false;
    }

    boolean isSilentLogin() {
        return false;
    }

    void send(byte[] packet) throws Exception {
        this.connection.send(packet);
    }

    /**
     * The server accepted the log-in: the session token it sent with the result (1693) is kept, and
     * the connection is kept alive from now on.
     */
    void onAuthenticationCompleted() {
        AuthenticationProtocol protocol = AuthenticationHandler.accessProtocol(this.handler);
        if (protocol != null && !protocol.getAuthenticated()) {
            return; // the binary log-in did not pass: its error or cancel ends the connection
        }
        this.authInProgress = false;
        this.authenticated = true;
        this.timeoutTracker.stop();
        if (protocol == null) { // the legacy result (1693) carries the session token
            ResponseFrame result = new ResponseFrame();
            result.parseFrame(this.lastPacket.length, this.lastPacket, NsUtils.LENGTH_OFFSET);
            if (result.payload != null && result.payload.getData().length > 0) {
                this.handler.setSessionToken(new LoginState(new BigInteger(1, result.payload.getData()), TokenType.SOFT));
            }
        }
        logger.info("Authenticated as {} on {}", this.credentials.getUserName(), this.connection.getServerInfo().getName());
        this.pingThread = new PingThread(this, NsMessage.DEFAULT_VERSION, PING_INTERVAL_MILLIS, "Login");
        this.pingThread.setDaemon(true);
        this.pingThread.start();
        this.controller.onAuthenticated();
    }

    @Override
    public void ping(int interval) {
        if (!this.connection.isClosed()) {
            send(new MiscMessage(String.valueOf(System.currentTimeMillis())));
        } else {
            this.pingThread.interrupt();
        }
    }

    @Override
    public void onTimeout() {
        if (this.connection.isClosed()) {
            this.timeoutTracker.stop();
        } else {
            onLoginFailed(ErrorMessages.NO_RESPONSE);
        }
    }

    // AuthCallbacks: the NS messages of the log-in

    @Override
    public void onAuthStart(NsMessageContext message) {
        this.requestId++;
        this.handler.processAuthStart(this.requestId, message.getVersion(), message.getData(), this);
    }

    @Override
    public void onErrorResponse(NsMessageContext message) {
        String errorType = message.getTokenizer().nextToken();
        onLoginFailed(message.getTokenizer().nextToken() + " (" + errorType + ")");
    }

    @Override
    public void onConnectResponse(NsMessageContext message) {
        logger.info("Received NS_CONNECT_RESPONSE");
    }

    @Override
    public void onSecureConnectionStart(NsMessageContext message) {
        onUnknownMessage(message);
    }

    @Override
    public void onUnexpectedSecureMessage(NsMessageContext message) {
        onUnknownMessage(message);
    }

    @Override
    public void onSecureError(NsMessageContext message) {
        onUnknownMessage(message);
    }

    @Override
    public void onRedirect(NsMessageContext message) {
        onUnknownMessage(message);
    }

    @Override
    public void onBackupHost(NsMessageContext message) {
        onUnknownMessage(message);
    }

    @Override
    public void onFixStart(NsMessageContext message) {
        onUnknownMessage(message);
    }

    @Override
    public void onMiscUrlResponse(NsMessageContext message) {
        onUnknownMessage(message);
    }

    @Override
    public void onTestRequest(NsMessageContext message) {
        logger.info("Received NS_TEST_REQUEST");
    }

    @Override
    public void onUnknownMessage(NsMessageContext message) {
        logger.warn("Unexpected message during log-in: {}", message);
    }

    @Override
    public int getCipherVersion() {
        return 0;
    }

    @Override
    public void onDone() {
    }

    @Override
    public obtator.jauthentication.crypt.CryptKey getDecryptor() {
        return null;
    }

    @Override
    public obtator.jauthentication.crypt.CryptKey getEncryptor() {
        return null;
    }

    // AuthChannel: no timeout while the user is asked for input

    @Override
    public void onChallenge() {
        this.timeoutTracker.stop();
    }

    @Override
    public void prepareResponse() {
        this.timeoutTracker.start();
    }

    @Override
    public void prepareSwitch() {
        this.timeoutTracker.start();
    }

    @Override
    public void pause() {
        this.timeoutTracker.stop();
    }

    @Override
    public void finish() {
        this.timeoutTracker.stop();
    }

    @Override
    public boolean isDirect() {
        return false;
    }
}
