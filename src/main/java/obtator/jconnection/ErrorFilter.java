package obtator.jconnection;

/**
 * Log-in errors that are not shown to the user.
 */
public final class ErrorFilter {

    private ErrorFilter() {
    }

    /** An error without text is not shown. */
    public static boolean isSilent(String message) {
        return message == null || message.trim().isEmpty();
    }
}
