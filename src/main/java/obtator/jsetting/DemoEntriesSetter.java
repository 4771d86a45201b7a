/*
 * Rewrites the "demo" section of the ini file at iniPath with the login record's entries, using
 * running numbers as keys. With saving enabled, a failed load returns at once; otherwise the
 * section is removed, each entry is written as "1", "2" and so on, and the file is saved.
 */
package obtator.jsetting;

import java.util.Iterator;

import obtator.jclient.login.LoginRecord;

final class DemoEntriesSetter implements Runnable {
        
    final String iniPath;
    final LoginRecord loginRecord;

    DemoEntriesSetter(String iniPath, LoginRecord loginRecord) {
        this.iniPath = iniPath;
        this.loginRecord = loginRecord;
    }
    
    /**
     * Save the demo account entries.
     */
    @Override
    public void run() {
        boolean saveEnabled = IniFile.isSaveEnabled(); 
        boolean clearOnly;

        IniFile ini = new IniFile();
        clearOnly = ini.loadFile(this.iniPath);
        
        // With saving enabled this start value is reset to 0 below, so three entries become keys
        // "1", "2" and "3".
        int count = clearOnly ? 1 : 0;
        if (saveEnabled) {
            if (!clearOnly) {
                return;
            }
            ini.remove("demo");
            count = 0;
        }

        Iterator<String> it = loginRecord.getEntries().iterator();
        while (it.hasNext()) {
            String record = it.next();
            ini.setString("demo", ++count + "", record);
            
            // When saving is not enabled, run returns after the first entry, so saveIni is reached
            // in that case only if there are no entries.
            if (!saveEnabled) {
                return;
            }
        }
        
        IniFile.saveIni(ini, this.iniPath);
    }
    
}
