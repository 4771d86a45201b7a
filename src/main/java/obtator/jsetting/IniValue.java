package obtator.jsetting;

/**
 * One key of a section of a loaded IniFile, read with a default and written back into the file's
 * table (IniFile.saveIni then stores it).
 */
public class IniValue {
    private final IniFile ini;
    private final String section;
    private final String key;
    private final String defaultValue;

    public IniValue(IniFile ini, String section, String key, String defaultValue) {
        this.ini = ini;
        this.section = section;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public IniValue(IniFile ini, String section, String key, boolean defaultValue) {
        this(ini, section, key, Boolean.toString(defaultValue));
    }

    public IniValue(IniFile ini, String section, String key, int defaultValue) {
        this(ini, section, key, Integer.toString(defaultValue));
    }

    public String getString() {
        return ini.getStringOr(section, key, defaultValue);
    }

    public String getValue() {
        return getString();
    }

    public boolean getBoolean() {
        return ini.getBooleanOr(section, key, Boolean.parseBoolean(defaultValue));
    }

    public int getInt() {
        return IniFile.parseIntOr(getString(), 0);
    }

    public void write(String value) {
        ini.setString(section, key, value);
    }
}
