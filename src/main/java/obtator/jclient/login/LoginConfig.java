package obtator.jclient.login;

import java.util.Collections;
import java.util.Set;

/**
 * Fixed rules of the login.
 */
public final class LoginConfig {
    /** Settings ids (SettingsStore.getId) that may not log in: none. */
    public static final Set<String> EXCLUDED_IDS = Collections.emptySet();

    private LoginConfig() {
    }
}
