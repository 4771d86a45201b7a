/*
 * Writes the HTTP proxy host, port and no-internet flag into the Communication section of the ini
 * file at iniPath, then saves. Returns without writing when saving is disabled or the file fails
 * to load.
 */
package obtator.jsetting;

final class HttpProxySetter implements Runnable {
    
    final String iniPath;
    final String proxyHost;
    final int proxyPort;
    final boolean noInternet;

    HttpProxySetter(String iniPath, String proxyHost, int proxyPort, boolean noInternet) {
        this.iniPath = iniPath;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.noInternet = noInternet;
    }

    /**
     * Update HTTP proxy settings in ini file.
     */
    @Override
    public void run() {
        boolean saveDisabled = IniFile.isSaveDisabled();
        IniFile ini = new IniFile(); 
        boolean fileLoaded = ini.loadFile(this.iniPath);
        
        if (!(!saveDisabled && fileLoaded)) {
            return;
        }
        final String sectionName = "Communication";
        final String keyHost = "HttpProxyHost";
        final String keyPort = "HttpProxyPort";
        final String keyNoInternet = "NoInternet";

        // Each helper receives the ini object, section and key, then the new value and a default
        // of the same type: "" for the host, 0 for the port, false for the flag.
        IniFile.saveString(ini, sectionName, keyHost, proxyHost, "");
        IniFile.saveInt(ini, sectionName, keyPort, proxyPort, 0);
        IniFile.saveBoolean(ini, sectionName, keyNoInternet, noInternet, false);
        
        IniFile.saveIni(ini, this.iniPath);
    }

}
