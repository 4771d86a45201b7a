package obtator;

/**
 * Facts about the running Java runtime.
 */
public final class RuntimeInfo {

    private RuntimeInfo() {
    }

    /** The feature release number, e.g. 17. */
    public static int getMajorVersion() {
        return Runtime.version().feature();
    }
}
