package obtator.feature.configupload;

/**
 * Whether the settings may be uploaded to the server (kept in jts.ini as Logon/useRemoteSettings
 * by IniFile.saveConfigUpload). A restricted installation never uploads.
 */
public class ConfigUpload {
    private final boolean restricted;
    private boolean enabled;

    public ConfigUpload(boolean restricted) {
        this.restricted = restricted;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
