package obtator.jclient.login;

/**
 * The login mode in use and whether the login asks for paper trading.
 */
public final class LoginModes {

    private static final LoginMode mode = LoginMode.STANDARD;

    private static volatile boolean paper;

    private LoginModes() {
    }

    public static LoginMode getMode() {
        return mode;
    }

    public static boolean isPaper() {
        return paper;
    }

    public static void setPaper(boolean value) {
        paper = value;
    }
}
