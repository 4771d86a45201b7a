package obtator.jauthentication;

/**
 * The channel one authentication exchange runs on. The exchange tells it when the user is asked
 * for input, when the answer goes out, and when it is over.
 */
public interface AuthChannel {

    /** The server asked for something the user has to enter. */
    void onChallenge();

    /** The user's answer is about to be sent. */
    void prepareResponse();

    /** The user switches to another way of authenticating. */
    void prepareSwitch();

    /** The exchange waits, e.g. for a code sent by SMS. */
    void pause();

    /** The exchange is over. */
    void finish();

    /** Whether the exchange runs on the caller's thread rather than the messenger's executor. */
    boolean isDirect();
}
