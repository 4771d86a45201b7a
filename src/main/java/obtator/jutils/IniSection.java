package obtator.jutils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A [name] section of an ini file: its key=value lines in the order they were set.
 */
public class IniSection {
    private final String name;
    private final Map<String, String> values = new LinkedHashMap<>();

    public IniSection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public synchronized String getValue(String key) {
        return values.get(key);
    }

    /**
     * A null value deletes the key.
     */
    public synchronized void setValue(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public synchronized void removeValue(String key) {
        values.remove(key);
    }

    public synchronized Enumeration<IniEntry> elements() {
        List<IniEntry> entries = new ArrayList<>();
        for (Map.Entry<String, String> e : values.entrySet()) {
            entries.add(new IniEntry(e.getKey(), e.getValue()));
        }
        return Collections.enumeration(entries);
    }

    /**
     * Writes "[name]" and then one "key=value" line per entry.
     */
    public synchronized void write(OutputStream out) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append('[').append(name).append(']').append(System.lineSeparator());
        for (Map.Entry<String, String> e : values.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append(System.lineSeparator());
        }
        out.write(sb.toString().getBytes());
    }
}
