/*
 * Writes Logon/UseSSL only when saving is not disabled and the stored value is missing or differs
 * from useSsl, so repeated calls with the same value cause no save.
 */
package obtator.jsetting;

final class UseSslSetter implements Runnable {
    
    final boolean useSsl;

    UseSslSetter(boolean useSsl) {
        this.useSsl = useSsl;
    }

    /**
     * Save the fact that SSL is used.
     */
    @Override
    public void run() {
        String key      = "UseSSL";
        String section  = "Logon";

        String filePath = IniFile.getIniFilePath();
        IniFile ini = new IniFile();
        boolean saveDisabled = IniFile.isSaveDisabled();
        if (!ini.loadForUpdate(filePath)) return;
        String useSSL = ini.getRawValue(section, key);
        // Boolean.valueOf treats any text other than "true" (in any letter case) as false, so a
        // stored "yes" with useSsl false counts as unchanged.
        boolean shouldSave = useSSL == null || Boolean.valueOf(useSSL) != useSsl;
       
        if (!saveDisabled && shouldSave) {
            ini.setBoolean(section, key, useSsl);
            IniFile.saveIni(ini, filePath);
        }

    }
}
