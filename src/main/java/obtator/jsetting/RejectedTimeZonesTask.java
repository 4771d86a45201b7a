package obtator.jsetting;

final class RejectedTimeZonesTask implements Runnable {
    final String zones;

    RejectedTimeZonesTask(String zones) {
        this.zones = zones;
    }

    @Override
    public void run() {
        IniFile.setSingleValue(IniFile.LOGON_SECTION, IniFile.REJECTED_TIME_ZONES, zones);
    }
}
