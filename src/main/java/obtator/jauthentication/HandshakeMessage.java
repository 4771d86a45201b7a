package obtator.jauthentication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import obtator.jutils.AppLog;

/**
 * Opening message of a binary authentication exchange (770); the server names the exchange in it.
 */
public class HandshakeMessage extends AuthMessage {

    public static final int MESSAGE_ID = 770;

    private String text;

    @Override
    public int getCode() {
        return MESSAGE_ID;
    }

    @Override
    public void reset() {
        super.reset();
        setType(0);
        this.text = null;
    }

    @Override
    protected void readBody(ByteArrayInputStream is) throws Exception {
        this.text = readString(is);
    }

    @Override
    protected void writeBody(ByteArrayOutputStream os) throws Exception {
        writeString(os, this.text);
    }

    @Override
    public void handle(int requestId, AuthenticationProtocol protocol, AuthListener listener, AuthChannel channel,
            AuthClient client) throws Exception {
        AppLog.v("Received handshake " + this.text);
        listener.onResponse(requestId, null);
    }
}
