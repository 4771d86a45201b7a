package obtator.jsetting;

/**
 * Stores whether the last log-in was a demo one (Logon/LastDemoLogon, read by isLastDemoLogon).
 */
final class FlagTask implements Runnable {
    final boolean lastDemoLogon;

    FlagTask(boolean lastDemoLogon) {
        this.lastDemoLogon = lastDemoLogon;
    }

    @Override
    public void run() {
        IniFile.setSingleValue(IniFile.LOGON_SECTION, IniFile.LAST_DEMO_LOGON, Boolean.toString(lastDemoLogon));
    }
}
