package obtator.jsetting;

import jclient.LauncherConfig;

class LocalApiPortSetter implements Runnable {
    final IniFile ini;
    final String iniPath;

    LocalApiPortSetter(IniFile ini, String iniPath) {
        this.ini = ini;
        this.iniPath = iniPath;
    }

    /**
     * Stores the API port given at start (-DapiPort) as IBGateway/LocalApiPort; without one the
     * key is removed.
     */
    @Override
    public void run() {
        boolean saveDisabled = IniFile.isSaveDisabled();
        String sectionName = iniPath;
        if (!saveDisabled) {
            // With saving enabled, a failed load returns before anything is saved, so an
            // unreadable file is not overwritten.
            if (!ini.loadFile(iniPath)) {
                return;
            }
            sectionName = "IBGateway";
        }
        ini.getOrCreateSection(sectionName).setValue("LocalApiPort", LauncherConfig.getApiPort().map(String::valueOf).orElse(null));
        IniFile.saveIni(ini, iniPath);
    }
}
