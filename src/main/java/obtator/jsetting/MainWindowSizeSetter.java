/*
 * Persists a window size as IBGateway/MainWindow.Width and MainWindow.Height in the caller's ini
 * object, then saves it to iniPath. Both keys are written together or not at all.
 */
package obtator.jsetting;

import java.awt.Dimension;

class MainWindowSizeSetter implements Runnable {
    final IniFile ini;
    final Dimension size;
    final String iniPath;

    MainWindowSizeSetter(IniFile ini, String iniPath, Dimension size) {
        this.ini = ini;
        this.iniPath = iniPath;
        this.size = size;
    }

    /**
     * Save the main window size after it gets resized.
     */
    @Override
    public void run() {
        boolean saveEnabled = IniFile.isSaveEnabled();

        // loadFile is called on the shared object whether or not saving is enabled.
        boolean fileLoaded = ini.loadFile(iniPath);
        if (saveEnabled && fileLoaded) {
            String section = "IBGateway";
            ini.setInt(section, "MainWindow.Width", size.width);
            ini.setInt(section, "MainWindow.Height", size.height);
    
            IniFile.saveIni(ini, iniPath);
        }
    }
}
