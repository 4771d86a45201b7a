package obtator.jconnection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The current application session and the security option last used for each end point.
 */
public final class ConnectionRegistry {

    private static volatile Connection2 connection;

    private static final Map<String, SecurityOption> securityOptions = new ConcurrentHashMap<>();

    private ConnectionRegistry() {
    }

    public static Connection2 getConnection() {
        return connection;
    }

    public static void setConnection(Connection2 value) {
        connection = value;
    }

    /** Records the option the end point was reached with, and returns the end point. */
    public static ConnectionInfo resolve(ConnectionInfo info) {
        securityOptions.put(info.getEndpoint(), info.isSsl() ? SecurityOption.SSL : SecurityOption.PLAIN);
        return info;
    }

    /** The option recorded for the end point, or null when none was, or when it differs from secure. */
    public static SecurityOption findSecurityOption(String endpoint, boolean secure) {
        SecurityOption option = securityOptions.get(endpoint);
        return option != null && (option == SecurityOption.SSL) == secure ? option : null;
    }
}
