package obtator.jutils;

/**
 * Number checks.
 */
public class NumberUtils {

    /** A version number that was never given (Integer.MAX_VALUE). */
    public static boolean isUnset(int value) {
        return StringUtils.isUnset(value);
    }
}
