package obtator.jauthentication;

import obtator.jutils.AppLog;

/**
 * Opening message of a binary authentication exchange (770); the server names the exchange in it.
 */
public class HandshakeMessage extends StringBodyMessage {

    public static final int MESSAGE_ID = 770;

    @Override
    public int getCode() {
        return MESSAGE_ID;
    }

    @Override
    public void handle(int requestId, AuthenticationProtocol protocol, AuthListener listener, AuthChannel channel,
            AuthClient client) throws Exception {
        AppLog.v("Received handshake " + this.value);
        listener.onResponse(requestId, null);
    }
}
