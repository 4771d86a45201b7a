package obtator.jsetting;

/**
 * Removes a Logon flag.
 */
final class ClearFlagTask implements Runnable {
    final String key;

    ClearFlagTask(String key) {
        this.key = key;
    }

    @Override
    public void run() {
        IniFile.removeSingleValue(IniFile.LOGON_SECTION, key);
    }
}
