package obtator.jclient.login;

/**
 * A login server end point, "host:port".
 */
public class LoginServer {

    private final String host;
    private final int port;

    public LoginServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** Parses "host:port"; null for anything else. */
    public static LoginServer parse(String value) {
        int i = value == null ? -1 : value.lastIndexOf(':');
        if (i <= 0) {
            return null;
        }
        try {
            return new LoginServer(value.substring(0, i).trim(), Integer.parseInt(value.substring(i + 1).trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
