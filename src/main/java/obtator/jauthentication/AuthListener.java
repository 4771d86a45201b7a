package obtator.jauthentication;

/**
 * Follows one authentication exchange for its handler: sends the messages of the exchange and
 * hears how each step ends.
 */
public interface AuthListener {

    void sendMessage(int sequence, AuthMessage message);

    void onResponse(int sequence, AuthMessage responseMessage);

    void onAuthFinished(int sequence, AuthMessage finishMessage);

    void onError(int sequence, String errorMsg);

    void onCanceled();

    void onSwitchRequested(int sequence);

    void onRequest(int sequence);

    void notifyProgress(int sequence);
}
