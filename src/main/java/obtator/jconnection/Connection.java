package obtator.jconnection;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.net.ssl.SSLSocketFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.feature.telemetry.LoginTelemetry;
import obtator.jauthentication.AuthChannel;
import obtator.jauthentication.AuthContext;
import obtator.jauthentication.AuthMessenger;
import obtator.jauthentication.ConnectionType;
import obtator.jauthentication.KeyCache;
import obtator.jauthentication.crypt.CipherStatus;
import obtator.jclient.BeeUser;
import obtator.jclient.readonly.ReadOnlyLaunchController;
import obtator.jconnection.validate.NetworkConnectionListener;
import obtator.jutils.NamedThread;

/**
 * The socket to the login server. A SocketListenerThread fills the input buffer; a processing
 * thread hands each arrival to the processor, which consumes the complete frames ("#%#%", 4-byte
 * big-endian length, body) it finds there.
 */
public class Connection extends KeyCache implements ConnectionHandle, ConnectionHost {

    private static final Logger logger = LogManager.getLogger(Connection.class);

    private static final int CONNECT_TIMEOUT_MILLIS = 20000;

    private static final int BUFFER_SIZE = 8192;

    private static final AtomicInteger sessionIds = new AtomicInteger();

    private final ConnectionInfo serverInfo;

    private final InputBuffer inputBuffer = new InputBuffer(BUFFER_SIZE);

    private int sessionId;

    private volatile BaseConnection processor;

    private AuthContext authContext;

    private OutputStream output;

    private SocketListenerThread listener;

    private NamedThread processThread;

    private volatile boolean closed = true;

    private Consumer<DisconnectEvent> disconnectListener;

    private volatile NetworkConnectionListener networkListener;

    private final ReadOnlyLaunchController readOnlyController = new ReadOnlyLaunchController();

    private BeeUser beeUser;

    public Connection(ConnectionInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    public ConnectionInfo getServerInfo() {
        return this.serverInfo;
    }

    public InputBuffer getInputBuffer() {
        return this.inputBuffer;
    }

    public void setProcessor(BaseConnection processor) {
        this.processor = processor;
    }

    /** The BEE user the connect request names, null for none. */
    public void setBeeUser(BeeUser beeUser) {
        this.beeUser = beeUser;
    }

    public void setAuthContext(AuthContext authContext) {
        this.authContext = authContext;
    }

    public AuthMessenger getAuthMessenger() {
        return this;
    }

    @Override
    public void setNetworkListener(NetworkConnectionListener listener) {
        this.networkListener = listener;
    }

    public void setDisconnectListener(Consumer<DisconnectEvent> disconnectListener) {
        this.disconnectListener = disconnectListener;
    }

    @Override
    public boolean isClosed() {
        return this.closed;
    }

    /** Opens the socket (over SSL when the end point asks for it) and starts reading from it. */
    public synchronized void connect() throws IOException {
        Socket socket = this.serverInfo.isSsl() ? SSLSocketFactory.getDefault().createSocket() : new Socket();
        LoginTelemetry.getCurrentRecord().onSocketOpenStart(this.serverInfo);
        try {
            socket.connect(new InetSocketAddress(this.serverInfo.getHost(), this.serverInfo.getPort()),
                    CONNECT_TIMEOUT_MILLIS);
            socket.setTcpNoDelay(true);
            this.output = socket.getOutputStream();
        } catch (IOException e) {
            socket.close();
            LoginTelemetry.getCurrentRecord().onConnectError(false, e.getMessage());
            NetworkConnectionListener network = this.networkListener;
            if (network != null) {
                network.onNetworkConnectionDeemUnreachable();
            }
            throw e;
        }
        LoginTelemetry.getCurrentRecord().onSocketOpenEnd();
        NetworkConnectionListener network = this.networkListener;
        if (network != null) {
            network.onNetworkConnectionEstablished();
        }
        this.sessionId = sessionIds.incrementAndGet();
        this.serverInfo.attach(new ServerConnection(this.sessionId, socket), this.inputBuffer, this::onDisconnected);
        this.closed = false;
        logger.info("Connected to {} [sessionID={}]", this.serverInfo.getName(), this.sessionId);
        this.listener = new SocketListenerThread(this.sessionId, "Login", this.serverInfo);
        this.listener.start();
        this.processThread = new NamedThread(this::processInput, "LoginProcessorS" + this.sessionId);
        this.processThread.start();
    }

    private void processInput() {
        try {
            while (!this.closed) {
                int count = this.inputBuffer.getBufferedCount();
                BaseConnection current = this.processor;
                if (count > 0 && current != null) {
                    current.process();
                }
                // Nothing consumed: wait for more bytes to arrive.
                if (this.inputBuffer.getBufferedCount() == count) {
                    this.inputBuffer.await(count + 1, 1000L);
                }
            }
        } catch (InterruptedException e) {
            logger.debug("Processing thread interrupted [sessionID={}]", this.sessionId);
        } catch (RuntimeException e) {
            logger.error("Error processing input from " + this.serverInfo.getName(), e);
            onDisconnected(new DisconnectEvent(this.sessionId, this.serverInfo.getEndpoint(),
                    DisconnectReason.DISCONNECT_ON_BROKEN_SOCKET, "process: " + e, e));
        }
    }

    /** Writes one whole frame. */
    public void send(byte[] frame) throws IOException {
        if (this.closed) {
            throw new IOException("Connection to " + this.serverInfo.getName() + " is closed");
        }
        synchronized (this.output) {
            this.output.write(frame);
            this.output.flush();
        }
    }

    /** Sends the log-in (the connect request) for the user. */
    public void sendLogin(String user) {
        this.authContext.sendConnectRequest(user);
    }

    /** Drops this connection and logs in again over SSL. */
    public void reconnectWithSsl() {
        disconnect("reconnect with SSL", DisconnectReason.NEED_SSL);
        this.serverInfo.setSecurityOption(SecurityOption.SSL.getValue());
        this.inputBuffer.consume(this.inputBuffer.getBufferedCount());
        try {
            connect();
            sendLogin(this.authContext.getUserName());
        } catch (IOException e) {
            logger.error("Reconnect with SSL to {} failed: {}", this.serverInfo.getName(), e.toString());
            onDisconnected(new DisconnectEvent(this.sessionId, this.serverInfo.getEndpoint(),
                    DisconnectReason.DISCONNECT_ON_BROKEN_SOCKET, "connect: " + e.getMessage(), e));
        }
    }

    public void disconnect(int errCode, DisconnectReason reason) {
        onDisconnected(new DisconnectEvent(this.sessionId, this.serverInfo.getEndpoint(), reason, "error " + errCode, null));
    }

    @Override
    public void disconnect(String text, DisconnectReason reason) {
        onDisconnected(new DisconnectEvent(this.sessionId, this.serverInfo.getEndpoint(), reason, text, null));
    }

    /** Closes the socket and stops both threads, once; then tells the disconnect listener. */
    private void onDisconnected(DisconnectEvent event) {
        synchronized (this) {
            if (this.closed) {
                return;
            }
            this.closed = true;
        }
        logger.info("Disconnected: {}", event);
        if (event.getReason() == DisconnectReason.DISCONNECT_ON_BROKEN_SOCKET && !isAuthenticated()) {
            LoginTelemetry.getCurrentRecord().onConnectError(false, event.getText());
        }
        if (this.authContext != null) {
            this.authContext.finish();
        }
        this.listener.shutdown(true);
        if (Thread.currentThread() != this.processThread) {
            this.processThread.interrupt();
        }
        if (this.disconnectListener != null) {
            this.disconnectListener.accept(event);
        }
    }

    // AuthMessenger: this connection as the authentication classes see it

    @Override
    public void onRequestFailed(int id) {
        this.authContext.onLoginFailed(ErrorMessages.LOGIN_REFUSED);
    }

    @Override
    public void reportError(int reqId, String text) {
        this.authContext.onLoginFailed(text);
    }

    @Override
    public void acknowledge() {
        this.authContext.prepareResponse();
    }

    @Override
    public void cancel() {
        disconnect((String) null, DisconnectReason.DISCONNECT_BY_DESIGN);
    }

    @Override
    public void stop() {
        this.authContext.finish();
    }

    @Override
    public void sendAuthRequest(int sequence) {
        sendLogin(this.authContext.getUserName());
    }

    @Override
    public void sendProgress(int sequence) {
        this.authContext.prepareResponse();
    }

    @Override
    public void runOnChannel(Runnable action, AuthChannel channel) {
        new NamedThread(action, "AuthTaskS" + this.sessionId).start();
    }

    @Override
    public void setServerInfo(String serverInfo) {
        logger.info("Server info: {}", serverInfo);
    }

    @Override
    public boolean isConnected() {
        return !this.closed;
    }

    @Override
    public boolean isLoggedIn() {
        return this.authContext != null && this.authContext.isAuthenticated();
    }

    @Override
    public boolean isAuthenticated() {
        return this.authContext != null && this.authContext.isAuthenticated();
    }

    @Override
    public void close() {
        disconnect("closed", DisconnectReason.DISCONNECT_BY_DESIGN);
    }

    @Override
    public void shutdown() {
        close();
    }

    @Override
    public boolean isShutdown() {
        return this.closed;
    }

    @Override
    public String getHost() {
        return this.serverInfo.getHost();
    }

    @Override
    public String getDescription() {
        return "Login connection to " + this.serverInfo.getName();
    }

    @Override
    public String getUserName() {
        return this.authContext.getUserName();
    }

    @Override
    public boolean isSecure() {
        return this.serverInfo.isSsl();
    }

    @Override
    public boolean isSslEnabled() {
        return this.serverInfo.isSsl();
    }

    @Override
    public boolean isClientUseSsl() {
        return this.serverInfo.isSsl();
    }

    @Override
    public ReadOnlyLaunchController getReadOnlyController() {
        return this.readOnlyController;
    }

    @Override
    public ConnectionType getConnectionType() {
        return ConnectionType.DEFAULT;
    }

    @Override
    public Locale getLocale() {
        return Locale.getDefault();
    }

    @Override
    public BeeUser getUser() {
        return this.beeUser;
    }

    @Override
    public boolean isPrimary() {
        return true;
    }

    @Override
    public Boolean getAutoLogin() {
        return Boolean.FALSE;
    }

    @Override
    public CipherStatus getCipherStatus() {
        return null;
    }

    @Override
    public boolean isLauncher26() {
        return true;
    }
}
