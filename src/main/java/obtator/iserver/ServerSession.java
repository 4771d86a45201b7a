package obtator.iserver;

/**
 * The server session this process runs inside, if any: active only when a server bridge is
 * enabled. While it is, jts.ini is not read.
 */
public class ServerSession {
    private static final ServerSession INSTANCE = new ServerSession();

    public static ServerSession getInstance() {
        return INSTANCE;
    }

    public boolean isActive() {
        return ServerBridgeLocator.getBridge().isEnabled();
    }
}
