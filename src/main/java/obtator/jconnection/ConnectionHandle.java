package obtator.jconnection;

/**
 * A connection a controller can close.
 */
public interface ConnectionHandle {

    void disconnect(String text, DisconnectReason reason);
}
