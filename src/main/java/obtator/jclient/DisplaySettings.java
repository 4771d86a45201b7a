package obtator.jclient;

import obtator.jsetting.IniFile;

/**
 * Display options of the login window from the ini file.
 */
class DisplaySettings {

    /** A fixed-size window (UI/fixedSize) keeps its size when its content changes. */
    static boolean isFixedSize() {
        return IniFile.getSingleBoolean(IniFile.UI_SECTION, "fixedSize");
    }
}
