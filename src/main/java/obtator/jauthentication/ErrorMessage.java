package obtator.jauthentication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import obtator.jutils.AppLog;

/**
 * Password query (777): the client opens a password log-in (type 1); the server ends it with the
 * result (type 4, "PASSED" or "FAILED").
 */
public class ErrorMessage extends AuthMessage {

    public static final int MESSAGE_ID = 777;

    private String value;

    public ErrorMessage() {
    }

    public ErrorMessage(int type) {
        super(false);
        setType(type);
    }

    @Override
    public int getCode() {
        return MESSAGE_ID;
    }

    @Override
    public void reset() {
        super.reset();
        setType(0);
        this.value = null;
    }

    @Override
    protected void readBody(ByteArrayInputStream is) throws Exception {
        this.value = readString(is);
    }

    @Override
    protected void writeBody(ByteArrayOutputStream os) throws Exception {
        writeString(os, this.value);
    }

    @Override
    public void handle(int requestId, AuthenticationProtocol protocol, AuthListener listener, AuthChannel channel,
            AuthClient client) throws Exception {
        if (getType() == 4) {
            AppLog.v("Received password result");
            boolean passed = PASSED_RESULT.equals(this.value);
            protocol.setActive(true);
            protocol.setAuthenticated(passed);
            if (!passed) {
                listener.onError(requestId, "incorrect user name or password");
            }
        } else {
            AppLog.w("Received unknown msg id " + getType());
        }
        listener.onResponse(requestId, null);
    }
}
