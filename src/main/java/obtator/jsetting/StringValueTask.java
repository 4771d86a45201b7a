package obtator.jsetting;

/**
 * Writes the caller's IniFile, as it stands in memory, to the file at iniPath.
 */
final class StringValueTask implements Runnable {
    final IniFile ini;
    final String iniPath;

    StringValueTask(IniFile ini, String iniPath) {
        this.ini = ini;
        this.iniPath = iniPath;
    }

    @Override
    public void run() {
        IniFile.saveIni(ini, iniPath);
    }
}
