package obtator.jsetting;

import java.net.URL;

/**
 * How this installation reaches web servers (Communication section of the ini file).
 */
public class ConnectionSettings {

    /** Web requests are made unless the settings say there is no internet (NoInternet). */
    public boolean canBrowseHttpS() {
        IniFile ini = new IniFile();
        ini.loadFile(IniFile.getIniFilePath());
        return !new IniValue(ini, IniFile.COMMUNICATION_SECTION, "NoInternet", false).getBoolean();
    }

    /** The URL to request: as given, since proxies apply to the whole JVM (system proxy settings). */
    public URL adjustURL(URL url) {
        return url;
    }
}
