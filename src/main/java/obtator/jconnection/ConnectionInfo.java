package obtator.jconnection;

import java.net.SocketException;
import java.util.function.Consumer;

/**
 * A server end point (host, port, SSL) and, while connected, the socket, the received bytes and
 * the connection told about a disconnect.
 */
public class ConnectionInfo {

    private final String host;

    private final int port;

    private boolean ssl;

    private InputBuffer inputBuffer;

    private ServerConnection socketHandle;

    private Consumer<DisconnectEvent> disconnectHandler;

    private volatile long lastActivity;

    public ConnectionInfo(String host, int port, boolean ssl) {
        this.host = host;
        this.port = port;
        this.ssl = ssl;
    }

    /** Parses "host:port". */
    public static ConnectionInfo parse(String hostPort, boolean ssl) {
        int i = hostPort.lastIndexOf(':');
        return new ConnectionInfo(hostPort.substring(0, i), Integer.parseInt(hostPort.substring(i + 1).trim()), ssl);
    }

    public ConnectionInfo copy() {
        return new ConnectionInfo(this.host, this.port, this.ssl);
    }

    public String getHost() {
        return this.host;
    }

    /**
     * The host as given for the lookup mode: in IPV4 mode only a dotted IPv4 address counts.
     */
    public String getHost(obtator.trader.common.url.WebRegionMgr.CookbookMode mode) {
        boolean ipv4 = this.host.matches("\\d{1,3}(\\.\\d{1,3}){3}");
        return mode != obtator.trader.common.url.WebRegionMgr.CookbookMode.IPV4 || ipv4 ? this.host : null;
    }

    public String getHostName() {
        return this.host;
    }

    public int getPort() {
        return this.port;
    }

    public boolean isSsl() {
        return this.ssl;
    }

    public boolean isSecure() {
        return this.ssl;
    }

    public void setSecurityOption(int option) {
        this.ssl = option == SecurityOption.SSL.getValue();
    }

    /** The settings key of the end point, "host:port". */
    public String getKey() {
        return getEndpoint();
    }

    /** The host name to look up for the end point saved under key: its own host. */
    public String resolveHostName(String key) {
        return this.host;
    }

    public String getEndpoint() {
        return this.host + ":" + this.port;
    }

    public String getEndPoint() {
        return getEndpoint();
    }

    public String getServerId() {
        return getEndpoint();
    }

    public String getName() {
        return getEndpoint() + (this.ssl ? " (SSL)" : "");
    }

    public InputBuffer getInputBuffer() {
        return this.inputBuffer;
    }

    public ServerConnection getSocketHandle() {
        return this.socketHandle;
    }

    /** Binds the end point to an open socket; disconnects go to the handler. */
    public void attach(ServerConnection socketHandle, InputBuffer inputBuffer, Consumer<DisconnectEvent> disconnectHandler) {
        this.disconnectHandler = disconnectHandler;
        this.socketHandle = socketHandle;
        this.inputBuffer = inputBuffer;
    }

    /** The socket's receive buffer size, 0 when it is closed. */
    public int getReceiveBufferSize() {
        try {
            return this.socketHandle == null || this.socketHandle.getSocket().isClosed() ? 0
                    : this.socketHandle.getSocket().getReceiveBufferSize();
        } catch (SocketException e) {
            return 0;
        }
    }

    public void markActivity() {
        this.lastActivity = System.currentTimeMillis();
    }

    public long getLastActivity() {
        return this.lastActivity;
    }

    public void onPeerClosed(int sessionId) {
        disconnect(new DisconnectEvent(sessionId, getEndpoint(), DisconnectReason.DISCONNECT_ON_BROKEN_SOCKET,
                "Connection closed by remote host", null));
    }

    public void disconnect(DisconnectEvent event) {
        if (this.disconnectHandler != null) {
            this.disconnectHandler.accept(event);
        }
    }

    @Override
    public String toString() {
        return getName();
    }
}
