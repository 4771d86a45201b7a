/*
 * Keeps Communication/useCookbook in line with the given cookbook mode. The value on disk is read
 * first, so a mode whose value is unchanged causes no save. Returns early when loadForUpdate
 * fails.
 */
package obtator.jsetting;

import obtator.jutils.StringUtils;
import obtator.trader.common.url.WebRegionMgr.CookbookMode;

final class CookbookSetter implements Runnable {
    
    final CookbookMode cookbookMode;
    
    /**
     * Stores the cookbook mode.
     * @param cookbookMode the cookbook mode to store, or null to clear it
     */
    CookbookSetter(CookbookMode cookbookMode) {
        this.cookbookMode = cookbookMode;
    }
    
    @Override
    public void run() {
        String filePath = IniFile.getIniFilePath();
        IniFile ini = new IniFile();
        if (!ini.loadForUpdate(filePath)) return;
        boolean hasUnsavedChanges = false;
        boolean saveEnabled = IniFile.isSaveEnabled();
        String key = "useCookbook"; 
        // The first branch compares ignoring case, so a mode value that differs from the stored
        // text only in letter case counts as unchanged.
        String jtsIniValueOnDisk = ini.getRawValue("Communication", key);
        if (saveEnabled && cookbookMode != null && !StringUtils.isEmpty(cookbookMode.jtsIniValue()) && !cookbookMode.jtsIniValue().equalsIgnoreCase(jtsIniValueOnDisk)) {
            ini.setString("Communication", key, cookbookMode.jtsIniValue());
            hasUnsavedChanges = true;
        } else if (saveEnabled && cookbookMode == null){
            ini.setString("Communication", key, null);
            hasUnsavedChanges = true;
        } else if (saveEnabled && StringUtils.isEmpty(cookbookMode.jtsIniValue()) && !StringUtils.isEmpty(jtsIniValueOnDisk)) {
            ini.setString("Communication", key, null);
            hasUnsavedChanges = true;
        }
        // Each branch that changes the ini object also required saveEnabled, so this test only
        // skips the save when nothing changed.
        if (saveEnabled && hasUnsavedChanges) {
            IniFile.saveIni(ini, filePath); 
        }
    }

}
