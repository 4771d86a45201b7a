/*
 * Stores the titlebar flag in the Logon section under the key returned by
 * IniFile.getSectionName("os_titlebar"), then saves the ini file at iniPath. Returns without
 * writing when saving is disabled or loading fails.
 */
package obtator.jsetting;

final class TitlebarSetter implements Runnable {
    
    final String iniPath;
    final boolean titlebarEnabled;
    
    TitlebarSetter(String iniPath, boolean titlebarEnabled) {
        this.iniPath = iniPath;
        this.titlebarEnabled = titlebarEnabled;
    }
    

    @Override
    public void run() {
        boolean saveDisabled = IniFile.isSaveDisabled();
        IniFile ini = new IniFile();
        boolean fileLoaded = ini.loadFile(this.iniPath);
        
        if (saveDisabled || !fileLoaded) {
            return;
        }
        ini.setBoolean("Logon", IniFile.getSectionName("os_titlebar"), titlebarEnabled);
        IniFile.saveIni(ini, this.iniPath); 
    }

}
