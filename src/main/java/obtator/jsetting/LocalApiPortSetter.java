package obtator.jsetting;

class LocalApiPortSetter implements Runnable {
    final IniFile ini;
    final String iniPath;

    LocalApiPortSetter(IniFile ini, String iniPath) {
        this.ini = ini;
        this.iniPath = iniPath;
    }

    /**
     * Removes the local API port value from the ini file.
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
        ini.getOrCreateSection(sectionName).removeKey("LocalApiPort");
        IniFile.saveIni(ini, iniPath);
    }
}
