/*
 * Holds the single process-wide gateway bridge in a public static field and reports whether one is
 * registered and whether it runs in process. A static test-mode flag, false by default, gates the
 * in-process check.
 */
package obtator.ibgconnect;

public class BridgeRegistry {
    public static GatewayBridge currentBridge = null;
    private static boolean testMode;

    static {
        setTestMode(false);
    }

    public static boolean hasBridge() {
        return currentBridge != null;
    }

    public static boolean hasNoBridge() {
        return currentBridge == null;
    }

    /**
     * Returns true only when live, a bridge is set and its mode is INPROCESS.
     */
    public static boolean isInProcess() {
        final boolean dataLoss = isLive();

        if (dataLoss && currentBridge != null) {
            if (currentBridge.getMode() == BaseGatewayBridge.GatewayMode.INPROCESS) return true;
        }

        return false;
    }

    protected BridgeRegistry() {
    }

    public static void setTestMode(final boolean value) {
        testMode = value;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static boolean isLive() {
        return !isTestMode();
    }
}
