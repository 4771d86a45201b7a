/*
 * Clears Communication/lan in the ini file at getIniFilePath by setting it to null and saving.
 * This happens only when saving is not disabled and the key currently holds a value that
 * StringUtils.isEmpty reports as non-empty, so an already empty key causes no save.
 */
package obtator.jsetting;

import obtator.jutils.StringUtils;

final class LanSettingClearer implements Runnable {
    
    /**
     * Clears the LAN entries from the ini file.
     */
    @Override
    public void run() {
        String filePath  = IniFile.getIniFilePath();
        IniFile ini = new IniFile();
        
        boolean saveDisabled = IniFile.isSaveDisabled();
        
        ini.loadFile(filePath);
        boolean shouldSave;
        
        {
            String entry = "lan";
            String section = "Communication";
            
            // The names declared in this block are scoped to the read; the write below declares
            // the same names again.
            String entries = ini.getRawValue(section, entry);
            shouldSave = !StringUtils.isEmpty(entries);  
        }
                       
        if (!saveDisabled && shouldSave) {
            String section = "Communication";
            String entry = "lan";
            ini.setString(section, entry, null);
    
            IniFile.saveIni(ini, filePath);
        }
    }
}
