/*
 * Stores the constructor's path, normalized and then encoded with CipherUtil, under
 * Logon/beeEntries and saves the ini file located by IniFile.getIniFilePath.
 */
package obtator.jsetting;

import obtator.jauthentication.CipherUtil;
import obtator.jutils.StringUtils;

final class BeeEntriesSetter implements Runnable {
    
    final String iniPath;

    /**
     * Set BeeEntries
     */
    BeeEntriesSetter(String iniPath) {
        this.iniPath = iniPath;
    }

    @Override
    public void run() {
        IniFile ini = new IniFile();
        // The file read and saved here comes from getIniFilePath; the stored iniPath is only the
        // value written into it.
        String path = IniFile.getIniFilePath();
        boolean fileLoaded = ini.loadFile(path);
        if (!fileLoaded) {
            return;
        }
        new IniValue(ini, "Logon", "beeEntries", null).write(CipherUtil.encodeWithKey(StringUtils.normalize(this.iniPath)));
        IniFile.saveIni(ini, path);
    }
    
}
