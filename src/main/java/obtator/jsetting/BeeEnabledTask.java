package obtator.jsetting;

final class BeeEnabledTask implements Runnable {
    final boolean enabled;

    BeeEnabledTask(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void run() {
        IniFile.setSingleValue(IniFile.LOGON_SECTION, IniFile.BEE_ENABLED, Boolean.toString(enabled));
    }
}
