package obtator.jconnection;

/**
 * A connection PingThread keeps alive.
 */
public interface PingConnection {

    void ping(int interval);
}
