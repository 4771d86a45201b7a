package obtator.jsetting;

final class IndividualLogonSetter implements Runnable {
    
    final boolean individual;

    /**
     * Update the fact that it is an individual account.
     * @param individual whether or not it is an individual account.
     */
    IndividualLogonSetter(boolean individual) {
        this.individual = individual;
    }

    /**
     * Stores whether the user logged in using an individual account.
     */
    @Override
    public void run() {
        String filePath = IniFile.getIniFilePath();

        IniFile ini = new IniFile();
        boolean fileLoaded = ini.loadFile(filePath);
        // Stored as 1 or 0. The save-disabled flag is not consulted here; only a failed load skips
        // the write.
        if (fileLoaded) {
            String key = "Individual"; 
            int value = individual ? 1 : 0;
            ini.setInt("Logon", key, value);
    
            IniFile.saveIni(ini, filePath);
        }
    }

}
