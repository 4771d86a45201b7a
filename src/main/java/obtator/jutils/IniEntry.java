package obtator.jutils;

/**
 * One key=value line of an ini section.
 */
public class IniEntry {
    private final String key;
    private final String value;

    public IniEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
