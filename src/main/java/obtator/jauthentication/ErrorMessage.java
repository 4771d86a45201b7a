package obtator.jauthentication;

import jutils.crypt.PasswordCipher;
import obtator.feature.telemetry.LoginTelemetry;
import obtator.iserver.ServerBridgeLocator;
import obtator.jutils.AppLog;

/**
 * Password exchange (777): the client opens a password log-in (type 1); the server sends a hex
 * challenge (type 2); the client answers with the proof of its password (type 3, hex); the server
 * sends the result (type 4, "PASSED" or "FAILED"). The server's finish (771) ends the log-in.
 */
public class ErrorMessage extends StringBodyMessage {

    public static final int MESSAGE_ID = 777;

    public ErrorMessage() {
    }

    public ErrorMessage(int type) {
        super(type);
    }

    @Override
    public int getCode() {
        return MESSAGE_ID;
    }

    @Override
    public void handle(int requestId, AuthenticationProtocol protocol, AuthListener listener, AuthChannel channel,
            AuthClient client) throws Exception {
        ErrorMessage reply = null;
        boolean live = ServerBridgeLocator.getBridge().isLive();
        if (getType() == 2) {
            AppLog.v("Received password challenge");
            if (!live) {
                LoginTelemetry.getCurrentRecord().onXyzAuthParams();
            }
            reply = new ErrorMessage(3);
            reply.value = protocol.computeClientProof(PasswordCipher.hexToBytes(this.value)).toString(16);
        } else if (getType() == 4) {
            AppLog.v("Received password result");
            if (!PASSED_RESULT.equals(this.value)) {
                listener.onError(requestId, "incorrect user name or password");
            } else if (!live) {
                LoginTelemetry.getCurrentRecord().onXyzAuthServerProof();
            }
        } else {
            AppLog.w("Received unknown msg id " + getType());
        }
        listener.onResponse(requestId, reply);
    }
}
