/*
 * Stores the selected region string as Communication/Region in the ini file at iniPath and saves.
 * Both steps are skipped when saving is disabled or the file does not load.
 */
package obtator.jsetting;

final class RegionSetter implements Runnable {
    
    final String iniPath;
    final String region;

    RegionSetter(String iniPath, String region) {
        this.iniPath = iniPath;
        this.region = region;
    }
    

    /**
     * Update the ini file with the selected region.
     */
    @Override
    public void run() {
        IniFile ini = new IniFile();
        boolean fileLoaded = ini.loadFile(this.iniPath);
        if (!(!IniFile.isSaveDisabled() && fileLoaded)) {
            return;
        }
        ini.setString("Communication", "Region", region);
        IniFile.saveIni(ini, this.iniPath);
    }

}
