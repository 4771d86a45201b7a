/*
 * Writes Logon/s3store with the enabled flag only when saving is enabled and the value from
 * isS3Store is missing or differs, so an unchanged value causes no save.
 */
package obtator.jsetting;

final class S3StoreSetter implements Runnable {
    
    final boolean enabled;

    /**
     * Stores whether the s3store option is enabled.
     */
    S3StoreSetter(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void run() {
        String filePath = IniFile.getIniFilePath();
        IniFile ini = new IniFile();
        
        boolean saveEnabled = IniFile.isSaveEnabled();
        
        if (!ini.loadForUpdate(filePath)) return;
        boolean shouldSave;
        
        {
            Boolean s3Store = ini.isS3Store();
            // A null result counts as needing a write. Otherwise the Boolean is unboxed and
            // compared, so a stored TRUE with enabled false leads to a save.
            shouldSave = s3Store == null || s3Store != enabled;
        }
                       
        if (saveEnabled && shouldSave) {
            String section = "Logon";
            String entry = "s3store";
            ini.setBoolean(section, entry, enabled);
    
            IniFile.saveIni(ini, filePath);
        }
    }
}
