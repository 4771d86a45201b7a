package obtator.jauthentication;

/**
 * Which path the authentication dialogs take: the main one.
 */
public final class FlowFlags {

    private FlowFlags() {
    }

    public static boolean isMainPath() {
        return true;
    }

    public static boolean isAlternatePath() {
        return false;
    }
}
