package obtator.jauthentication;

/**
 * Static flags of the dialog and cipher helpers, holding the values of the normal working path.
 */
final class ObfuscationFlagsHolder {

    private ObfuscationFlagsHolder() {
    }

    static boolean primaryFlag() {
        return false;
    }

    static boolean secondaryFlag() {
        return true;
    }
}
