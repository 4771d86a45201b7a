package obtator.jclient;

import obtator.jsetting.IniFile;

/**
 * Settings edited in a window that IniFile.applyDocumentChange stores in jts.ini once they are
 * changed, saveable and valid.
 */
public interface DocumentChangeListener {

    boolean hasChanges();

    boolean isSaveable();

    boolean isValid();

    /** Takes the current values from the window. */
    void refresh();

    /** Puts the changed values into the loaded file. */
    void save(IniFile ini);
}
