package obtator.jauthentication;

/**
 * A token the connect request offers the server in place of a password.
 */
public class TokenInfo {

    public static final TokenInfo EMPTY = new TokenInfo("");

    private final String value;

    public TokenInfo(String value) {
        this.value = value;
    }

    public boolean isValid() {
        return this.value != null && !this.value.isEmpty();
    }

    @Override
    public String toString() {
        return this.value;
    }
}
