package obtator.jconnection;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static helpers for end points: copies, logging and the peer addresses resolved for hot backup.
 */
public final class ConnectionHelper {

    private static final Logger logger = LogManager.getLogger(ConnectionHelper.class);

    private ConnectionHelper() {
    }

    /** The end point a connection's peer is saved under: the connection's own. */
    public static ConnectionInfo getPeer(ConnectionInfo connection) {
        return connection;
    }

    public static ConnectionInfo copyOf(ConnectionInfo connection) {
        return connection.copy();
    }

    static void log(String text) {
        logger.info(text);
    }

    static String describe(List<?> peers) {
        return String.valueOf(peers);
    }

    static InetAddress getLocalAddress() {
        try {
            return InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress();
        }
    }

    /** Logs a peer address as reachable from the local address. */
    static void registerPeer(InetAddress address, InetAddress localAddress) {
        logger.info("Hot backup peer {} registered (local address {})", address, localAddress);
    }
}
