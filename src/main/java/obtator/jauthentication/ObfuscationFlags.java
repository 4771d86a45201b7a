package obtator.jauthentication;

/**
 * Static flags the authentication classes branch on; each holds the value of the normal working
 * path.
 */
final class ObfuscationFlags {

    private ObfuscationFlags() {
    }

    static boolean isProduction() {
        return true;
    }

    static boolean isTestMode() {
        return false;
    }

    static boolean on() {
        return true;
    }

    static boolean off() {
        return false;
    }

    static boolean isActive() {
        return true;
    }

    static boolean isEnabled() {
        return false;
    }

    static boolean isLegacyMode() {
        return false;
    }

    static boolean isStrictMode() {
        return true;
    }

    static boolean isPrimary() {
        return false;
    }

    static boolean isSecondary() {
        return true;
    }
}
