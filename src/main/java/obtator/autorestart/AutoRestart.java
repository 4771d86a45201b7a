package obtator.autorestart;

import jclient.LauncherConfig;

/**
 * Whether this start is an automatic restart (the "restart" system property is set).
 */
public final class AutoRestart {

    private AutoRestart() {
    }

    public static boolean isEnabled() {
        return !LauncherConfig.getRestart().isEmpty();
    }
}
