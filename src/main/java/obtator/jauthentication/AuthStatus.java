package obtator.jauthentication;

/**
 * The outcome of an authentication step as shown to the user: its text, and whether the entered
 * values stay usable.
 */
public class AuthStatus {

    private final String label;

    private final boolean enabled;

    public AuthStatus(String label, boolean enabled) {
        this.label = label;
        this.enabled = enabled;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
