package obtator.jsetting;

import java.io.File;

import jclient.LauncherConfig;
import obtator.autorestart.AutoRestartDescriptor;
import obtator.jclient.login.LoginServer;
import obtator.jclient.login.SettingsStore;
import obtator.jutils.StringUtils;

/**
 * Where this installation keeps its files, and the settings read from jts.ini. The folder is
 * -DjtsConfigDir, else -DinstallDir, else the working directory, so a run can use a folder of its
 * own. The [settings] section of jts.ini is the SettingsStore.
 */
public class AppSettings implements SettingsStore {
    private static final String SETTINGS_SECTION = "settings";
    private static final AppSettings INSTANCE = new AppSettings();

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    public static String getDataDirectory() {
        String dir = LauncherConfig.getJtsConfigDir();
        if (StringUtils.isEmpty(dir)) {
            dir = LauncherConfig.getInstallDir();
        }
        return StringUtils.isEmpty(dir) ? System.getProperty("user.dir") : dir;
    }

    public static String getSettingsDir() {
        return getDataDirectory();
    }

    public static String getPath(String fileName) {
        return new File(getDataDirectory(), fileName).getPath();
    }

    public static SettingsStore getSettingsStore() {
        return INSTANCE;
    }

    /**
     * The settings directory saved after the last login (Communication/SettingsDir).
     */
    public String getIniSettingsDir() {
        return IniFile.getSingleString(IniFile.COMMUNICATION_SECTION, IniFile.SETTINGS_DIR, null);
    }

    /**
     * Debug logging asked for in jts.ini (Logon/Debug).
     */
    public boolean isEnabled() {
        return IniFile.getSingleBoolean(IniFile.LOGON_SECTION, IniFile.DEBUG);
    }

    /**
     * No restart descriptor is handed to this launcher, so a login never resumes one.
     */
    public AutoRestartDescriptor getAutoRestartDescriptor() {
        return null;
    }

    /**
     * The login server saved in Communication/Peer ("host:port"); an empty host when none is.
     */
    public LoginServer getServerConfig() {
        LoginServer peer = LoginServer.parse(IniFile.getPeer());
        return peer != null ? peer : new LoginServer("", 0);
    }

    public PeerSettings getPeerSettings() {
        return new PeerSettings(getServerConfig().getHost());
    }

    public Welcome getWelcome() {
        return new Welcome(!IniFile.getSingleBoolean(IniFile.LOGON_SECTION, "hideWelcome"));
    }

    @Override
    public String getValue(String key) {
        return IniFile.getSingleString(SETTINGS_SECTION, key, null);
    }

    @Override
    public void setValue(String key, String value) {
        IniFile.setSingleValue(SETTINGS_SECTION, key, value);
    }

    @Override
    public boolean isRestricted() {
        return !IniFile.isUnrestricted();
    }

    /**
     * The settings folder's name.
     */
    @Override
    public String getId() {
        return new File(getSettingsDir()).getName();
    }

    public static class PeerSettings {
        private final String peerHostname;

        PeerSettings(String peerHostname) {
            this.peerHostname = peerHostname;
        }

        public String getPeerHostname() {
            return peerHostname;
        }
    }

    public static class Welcome {
        private final boolean enabled;

        Welcome(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
