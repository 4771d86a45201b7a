package obtator.jsetting;

/**
 * Stores a number in the [settings] section, where IniFile.getLongValue reads it back.
 */
final class LongSettingTask implements Runnable {
    final IniFile ini;
    final String key;
    final long value;

    LongSettingTask(IniFile ini, String key, long value) {
        this.ini = ini;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        String filePath = IniFile.getIniFilePath();
        if (IniFile.isSaveEnabled() && ini.loadFile(filePath)) {
            ini.setString("settings", key, Long.toString(value));
            IniFile.saveIni(ini, filePath);
        }
    }
}
