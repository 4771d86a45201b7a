package obtator.jsetting;

/**
 * Stores Logon/useRemoteSettings in the file at iniPath, loaded into the caller's IniFile.
 */
final class BooleanSettingTask implements Runnable {
    final IniFile ini;
    final String iniPath;
    final boolean value;

    BooleanSettingTask(IniFile ini, String iniPath, boolean value) {
        this.ini = ini;
        this.iniPath = iniPath;
        this.value = value;
    }

    @Override
    public void run() {
        if (IniFile.isSaveEnabled() && ini.loadFile(iniPath)) {
            ini.setBoolean(IniFile.LOGON_SECTION, IniFile.USE_REMOTE_SETTINGS, value);
            IniFile.saveIni(ini, iniPath);
        }
    }
}
