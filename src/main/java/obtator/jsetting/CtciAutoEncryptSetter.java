/*
 * Writes the autoEncrypt flag as Communication/ctciAutoEncrypt in the ini file at
 * IniFile.getIniFilePath and saves it. Nothing happens unless saving is enabled and the file
 * loads.
 */
package obtator.jsetting;

final class CtciAutoEncryptSetter implements Runnable {
    
    final boolean autoEncrypt;
    
    CtciAutoEncryptSetter(boolean autoEncrypt) {
        this.autoEncrypt = autoEncrypt;
    }
    
    @Override
    public void run() {
        IniFile ini = new IniFile();

        boolean saveEnabled = IniFile.isSaveEnabled();
        String filePath = IniFile.getIniFilePath();
        boolean fileLoaded = ini.loadFile(filePath);
        if (!(saveEnabled && fileLoaded)) {
            return;
        }
        String key = "ctciAutoEncrypt";
        String sectionName = "Communication";
        ini.setBoolean(sectionName, key, autoEncrypt);
        IniFile.saveIni(ini, filePath);
    }
    
}
