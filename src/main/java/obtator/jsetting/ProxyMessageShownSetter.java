/*
 * Sets Logon/displayedproxymsg to "1" in the ini file at iniPath and saves. Nothing is written
 * when saving is disabled or the load fails.
 */
package obtator.jsetting;

final class ProxyMessageShownSetter implements Runnable { 
    
    final String iniPath;
    
    ProxyMessageShownSetter(String iniPath) {
        this.iniPath = iniPath;
    }
    

    /**
     * Mark the proxy message as displayed.
     */
    @Override
    public void run() {
        boolean saveDisabled = IniFile.isSaveDisabled();
        IniFile ini = new IniFile();
        boolean fileLoaded = ini.loadFile(this.iniPath);

        if (!(!saveDisabled && fileLoaded)) {
            return;
        }
        ini.setString("Logon", "displayedproxymsg", "1");
        IniFile.saveIni(ini, this.iniPath);
    }

}
