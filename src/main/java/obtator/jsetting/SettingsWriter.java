/*
 * Writes settingsDir into the INI file at configPath as the SettingsDir entry of the Communication
 * section. It is a Runnable, so it can be handed to a thread or an executor. run loads the file
 * through IniFile, sets the value, then saves it back to the same path.
 */
package obtator.jsetting;

final class SettingsWriter implements Runnable {

	// ================================================================================
	// Data Members
	// ================================================================================

    private final String configPath;
    private final String settingsDir;
    

    // ================================================================================
    // Construction
    // ================================================================================
  
	SettingsWriter(final String configPath, final String settingsDir) {
	    
	  this.configPath = configPath;
	  this.settingsDir = settingsDir;
    }
    
                                                 
    // ================================================================================
    // Implementation of Runnable
    // ================================================================================
    
    public void run() {

      boolean saveXml = IniFile.isSaveEnabled();
      
      IniFile iniFile = new IniFile();

      // the file is loaded even when saving is disabled
      boolean loaded = iniFile.loadFile(configPath);

      // Saving needs both the global save switch and a successful load, so a file that could not
      // be read is never written.
      if (saveXml && loaded) {
          iniFile.setString("Communication", "SettingsDir", settingsDir);
          IniFile.saveIni(iniFile, configPath);
      }
    }
}
