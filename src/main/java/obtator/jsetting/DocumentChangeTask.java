package obtator.jsetting;

import obtator.jclient.DocumentChangeListener;

/**
 * Lets the listener put its changed values into jts.ini, then writes the file.
 */
final class DocumentChangeTask implements Runnable {
    final DocumentChangeListener listener;

    DocumentChangeTask(DocumentChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        String filePath = IniFile.getIniFilePath();
        IniFile ini = new IniFile();
        if (IniFile.isSaveEnabled() && ini.loadFile(filePath)) {
            listener.save(ini);
            IniFile.saveIni(ini, filePath);
        }
    }
}
