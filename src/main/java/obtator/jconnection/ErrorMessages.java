package obtator.jconnection;

/**
 * Error texts of the log-in connection, and which of them leave what the user typed in place.
 */
public final class ErrorMessages {

    /** The server refused the user name or password. */
    public static final String LOGIN_REFUSED = "User name or password not accepted";

    public static final String NO_RESPONSE = "No response from the login server";

    public static final String NO_SERVER = "No login server is set (Communication/Peer in the settings)";

    private ErrorMessages() {
    }

    /** Every error except a refused log-in: the typed credentials are kept for the retry. */
    public static boolean isSoftError(String message) {
        return message == null || !message.startsWith(LOGIN_REFUSED);
    }
}
