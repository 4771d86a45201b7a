package obtator.jsetting;

/**
 * Stores the trading mode ("p" or "l") as Logon/tradingMode in the file at iniPath.
 */
final class EntryTask implements Runnable {
    final String iniPath;
    final String tradingMode;

    EntryTask(String iniPath, String tradingMode) {
        this.iniPath = iniPath;
        this.tradingMode = tradingMode;
    }

    @Override
    public void run() {
        IniFile ini = new IniFile();
        if (IniFile.isSaveEnabled() && ini.loadFile(iniPath)) {
            ini.setString(IniFile.LOGON_SECTION, "tradingMode", tradingMode);
            IniFile.saveIni(ini, iniPath);
        }
    }
}
