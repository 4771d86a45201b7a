/*
 * Resolves the process-wide ServerBridge once and caches it in a static field. getBridge loads the
 * server class by name when the build and settings allow, and otherwise falls back to
 * NullServerBridge. setBridge can replace the cached bridge at any time.
 */
package obtator.iserver;

import obtator.jutils.StringUtils;

public class ServerBridgeLocator {
    private static ServerBridge bridge;
    private static boolean testMode;

    /**
     * Passing null makes the next getBridge call resolve the bridge again.
     */
    public static void setBridge(final ServerBridge bridgeImpl) {
        bridge = bridgeImpl;
    }

    // Loads the server implementation when available, otherwise falls back to the no-op bridge.
    public static ServerBridge getBridge() {
        if (bridge == null) {
            // Any failure to load, instantiate or cast the class is swallowed, leaving bridge null
            // so the fallback below applies.
            try {
                if (StringUtils.isServerBuild() && StringUtils.isServerEnabled()) {
                    bridge = (ServerBridge) Class.forName("server.ServerBridgeImpl").newInstance();
                }
            } catch (Exception ignore) {
            }

            if (bridge == null) bridge = new NullServerBridge();
        }
        return bridge;
    }

    static {
        if (!isLive()) setTestMode(true);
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
