package obtator.jclient;

import obtator.jsetting.IniFile;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Display choices the user made, kept in the ini file as a comma separated list.
 */
public class DisplayOptions implements DocumentChangeListener {

    public static final String HIDE_INFO_PANEL = "hideInfoPanel";

    private final Set<String> options = new LinkedHashSet<>();

    public DisplayOptions(String stored) {
        for (String option : stored == null ? new String[0] : stored.split(",")) {
            if (!option.trim().isEmpty()) {
                options.add(option.trim());
            }
        }
    }

    public void add(String option) {
        options.add(option);
    }

    private String stored() {
        return IniFile.getSingleString(IniFile.UI_SECTION, "displayOptions", "");
    }

    @Override
    public boolean hasChanges() {
        return !toString().equals(stored());
    }

    @Override
    public boolean isSaveable() {
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /** Takes the choices stored meanwhile, keeping those made here. */
    @Override
    public void refresh() {
        options.addAll(new DisplayOptions(stored()).options);
    }

    @Override
    public void save(IniFile ini) {
        ini.setString(IniFile.UI_SECTION, "displayOptions", toString());
    }

    @Override
    public String toString() {
        return String.join(",", options);
    }
}
