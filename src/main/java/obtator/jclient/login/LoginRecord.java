package obtator.jclient.login;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import obtator.jsetting.IniFile;
import obtator.jtscomponents.MenuItem;

/**
 * The remembered email log-ins: the [demo] section of the ini file, keys "1", "2", ... in order.
 */
public class LoginRecord {

    private final List<String> entries;

    public LoginRecord(Collection<String> entries) {
        this.entries = new ArrayList<>(entries);
    }

    /** Reads the entries from the ini file. */
    public static LoginRecord load() {
        IniFile ini = new IniFile();
        ini.loadFile(IniFile.getIniFilePath());
        List<String> entries = new ArrayList<>();
        for (int i = 1; ini.getRawValue(IniFile.DEMO, Integer.toString(i)) != null; i++) {
            entries.add(ini.getRawValue(IniFile.DEMO, Integer.toString(i)));
        }
        return new LoginRecord(entries);
    }

    public Collection<String> getEntries() {
        return entries;
    }

    public void remove(String entry) {
        entries.remove(entry);
    }

    public int getCount() {
        return entries.size();
    }

    public List<MenuItem> getItems() {
        List<MenuItem> items = new ArrayList<>();
        for (String entry : entries) {
            items.add(new MenuItem(entry, entry));
        }
        return items;
    }
}
