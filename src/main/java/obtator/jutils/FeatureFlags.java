package obtator.jutils;

import java.util.HashSet;
import java.util.Set;

/**
 * Features switched on with the system property "features" (comma separated names); the default
 * feature is on unless listed in "features.disabled".
 */
public class FeatureFlags {

    public static final String DEFAULT_FEATURE = "default";

    private static final FeatureFlags INSTANCE = new FeatureFlags();

    private final Set<String> enabled = new HashSet<>();

    private FeatureFlags() {
        enabled.add(DEFAULT_FEATURE);
        for (String name : System.getProperty("features", "").split(",")) {
            if (!name.trim().isEmpty()) {
                enabled.add(name.trim());
            }
        }
        for (String name : System.getProperty("features.disabled", "").split(",")) {
            enabled.remove(name.trim());
        }
    }

    public static FeatureFlags getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled(String feature) {
        return enabled.contains(feature);
    }
}
