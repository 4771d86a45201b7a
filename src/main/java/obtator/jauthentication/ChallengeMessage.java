package obtator.jauthentication;

import javax.swing.SwingUtilities;

import obtator.jutils.AppLog;

/**
 * Hardware token exchange (776): the server sends a hex challenge (type 2), the client answers
 * with the hex SHA-1 of the challenge and the code the user read off the token (type 3), the
 * server sends the result (type 4, "PASSED" or "FAILED").
 */
public class ChallengeMessage extends StringBodyMessage {

    public static final int MESSAGE_ID = 776;

    public ChallengeMessage() {
    }

    public ChallengeMessage(int type) {
        super(type);
    }

    @Override
    public int getCode() {
        return MESSAGE_ID;
    }

    public void setResponse(String response) {
        this.value = response;
    }

    @Override
    public void handle(int requestId, AuthenticationProtocol protocol, AuthListener listener, AuthChannel channel,
            AuthClient client) throws Exception {
        int type = getType();
        if (type == 2) {
            AppLog.v("Received CHALLENGE");
            channel.onChallenge();
            SwingUtilities.invokeLater(new ChallengeResponseTask(this, requestId, protocol, listener, channel, client));
        } else if (type == 4) {
            AppLog.v("Received Result");
            if (!PASSED_RESULT.equals(this.value)) {
                listener.onError(requestId, "incorrect security code");
            }
        } else {
            AppLog.w("Received unknown msg id " + type);
        }
        listener.onResponse(requestId, null);
    }

    /** The challenge (type 2) or the result (type 4) the server sent. */
    static String getChallenge(ChallengeMessage message) {
        return message.value;
    }
}
