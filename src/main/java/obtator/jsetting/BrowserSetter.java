/*
 * Records the browser name under an OS-specific key in the "browser" section of the ini file at
 * iniPath, then saves. Nothing is written when saving is not enabled or the file fails to load.
 */
package obtator.jsetting;

import obtator.jutils.StringUtils;

final class BrowserSetter implements Runnable {
    
    final String iniPath;
    final String browserName;
    
    BrowserSetter(String iniPath, String browserName) {
        this.iniPath = iniPath;
        this.browserName = browserName;
    }

    @Override
    public void run() {
        boolean saveEnabled = IniFile.isSaveEnabled(); 
        IniFile ini = new IniFile();
        boolean fileLoaded = ini.loadFile(this.iniPath);

        if (!saveEnabled || !fileLoaded) {
            return;
        }

        // The first OS check that matches picks the key. When none matches, no key is set, but
        // saveIni below still runs with the loaded contents.
        if (StringUtils.isLinux()) {
            ini.setString("browser", "linux_browser", browserName);
        } else if (StringUtils.isWindows()) {
            ini.setString("browser", "win_browser", browserName);
        } else if (StringUtils.isMac() || StringUtils.isMacOsX()) {
            ini.setString("browser", "mac_browser", browserName);
        }
        IniFile.saveIni(ini, this.iniPath);
    }

}
