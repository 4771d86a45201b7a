package obtator.jsetting;

/**
 * Access to the settings groups of the running installation.
 */
public final class SettingsManager {

    private static final SettingsManager instance = new SettingsManager();

    private final ConnectionSettings connectionSettings = new ConnectionSettings();

    private SettingsManager() {
    }

    public static SettingsManager getInstance() {
        return instance;
    }

    public ConnectionSettings getConnectionSettings() {
        return this.connectionSettings;
    }
}
