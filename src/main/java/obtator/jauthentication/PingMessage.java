package obtator.jauthentication;

import obtator.jutils.AppLog;

/**
 * Soft token log-in (772; 781 from newer servers): the client offers the session token it holds
 * (type 1, hex), the server answers with the result (type 2, "PASSED" or "FAILED").
 */
public class PingMessage extends StringBodyMessage {

    public static final int MESSAGE_ID = 772;

    public PingMessage() {
    }

    public PingMessage(int type) {
        super(type);
    }

    @Override
    public int getCode() {
        return MESSAGE_ID;
    }

    @Override
    public void handle(int requestId, AuthenticationProtocol protocol, AuthListener listener, AuthChannel channel,
            AuthClient client) throws Exception {
        if (getType() == 2) {
            AppLog.v("Received soft token result");
            boolean passed = PASSED_RESULT.equals(this.value);
            protocol.setActive(true);
            protocol.setAuthenticated(passed);
            if (!passed) {
                listener.onError(requestId, "soft token not accepted");
            }
        } else {
            AppLog.w("Received unknown msg id " + getType());
        }
        listener.onResponse(requestId, null);
    }
}
