/*
 * Writes four gateway API options (API-only flag, local server port, debug flag, trusted IP list)
 * into the "IBGateway" section and saves them to iniPath. The IniFile comes from the constructor,
 * so the caller's object is the one loaded and modified. Nothing is written unless saving is not
 * disabled and loading succeeds.
 */
package obtator.jsetting;

class ApiSettingsSetter implements Runnable {
    final IniFile ini;
    final String iniPath;
    final boolean apiOnly;
    final int localServerPort;
    final boolean writeDebug;
    final String trustedIps;

    ApiSettingsSetter(IniFile ini, String iniPath, boolean apiOnly, int localServerPort, boolean writeDebug, String trustedIps) {
        this.ini = ini;
        this.iniPath = iniPath;
        this.apiOnly = apiOnly;
        this.localServerPort = localServerPort;
        this.writeDebug = writeDebug;
        this.trustedIps = trustedIps;
    }

    /**
     * Save API Settings to the ini file.
     */
    @Override
    public void run() {
        boolean saveDisabled = IniFile.isSaveDisabled();

        // loadFile runs even when saving is disabled; only its result, together with the flag,
        // decides whether the writes happen.
        boolean fileLoaded = ini.loadFile(iniPath);
        if (!saveDisabled && fileLoaded) {
            String section = "IBGateway";
            
            ini.setBoolean(section, "ApiOnly", apiOnly);
            ini.setInt(section, "LocalServerPort", localServerPort);
            ini.setBoolean(section, "WriteDebug", writeDebug);
            ini.setString(section, "TrustedIPs", trustedIps);

            IniFile.saveIni(ini, iniPath);
        }
    }
}
