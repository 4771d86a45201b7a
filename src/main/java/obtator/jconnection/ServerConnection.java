package obtator.jconnection;

import java.net.Socket;

/**
 * The open socket of a connection, with the id of its session.
 */
public class ServerConnection {

    private final int id;

    private final Socket socket;

    public ServerConnection(int id, Socket socket) {
        this.id = id;
        this.socket = socket;
    }

    public int getId() {
        return this.id;
    }

    public Socket getSocket() {
        return this.socket;
    }
}
