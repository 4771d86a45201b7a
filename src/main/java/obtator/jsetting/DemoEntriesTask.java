package obtator.jsetting;

/**
 * Adds a demo log-in to the [demo] section of the file at iniPath under the next free number,
 * unless it is there already.
 */
final class DemoEntriesTask implements Runnable {
    final String iniPath;
    final String entry;

    DemoEntriesTask(String iniPath, String entry) {
        this.iniPath = iniPath;
        this.entry = entry;
    }

    @Override
    public void run() {
        IniFile ini = new IniFile();
        if (!IniFile.isSaveEnabled() || !ini.loadFile(iniPath)) {
            return;
        }
        int count = 1;
        for (String value; (value = ini.getRawValue(IniFile.DEMO, Integer.toString(count))) != null; count++) {
            if (value.equals(entry)) {
                return;
            }
        }
        ini.setString(IniFile.DEMO, Integer.toString(count), entry);
        IniFile.saveIni(ini, iniPath);
    }
}
