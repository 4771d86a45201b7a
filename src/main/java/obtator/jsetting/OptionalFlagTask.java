package obtator.jsetting;

/**
 * Stores a flag of the [ns] section, where IniFile.isNsEnabled reads it back.
 */
final class OptionalFlagTask implements Runnable {
    final IniFile ini;
    final String key;
    final boolean enabled;

    OptionalFlagTask(IniFile ini, String key, boolean enabled) {
        this.ini = ini;
        this.key = key;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        String filePath = IniFile.getIniFilePath();
        if (IniFile.isSaveEnabled() && ini.loadFile(filePath)) {
            ini.setBoolean("ns", key, enabled);
            IniFile.saveIni(ini, filePath);
        }
    }
}
