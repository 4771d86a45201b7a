/*
 * Writes the locale string to Logon/Locale in the ini file at iniPath and saves it. Returns
 * without changes when saving is disabled or the file cannot be loaded.
 */
package obtator.jsetting;

final class LocaleSetter implements Runnable {
    
    final String iniPath;
    final String locale;

    LocaleSetter(String iniPath, String locale) {
        this.iniPath = iniPath;
        this.locale = locale;
    }
    
    @Override
    public void run() {
        IniFile ini = new IniFile();
        boolean saveDisabled = IniFile.isSaveDisabled();
        boolean fileLoaded = ini.loadFile(this.iniPath);
        
        if (saveDisabled || !fileLoaded) {
            return;
        }
        
        ini.setString("Logon", "Locale", locale);
        
        IniFile.saveIni(ini, this.iniPath);
    }

}
