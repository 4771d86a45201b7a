package obtator.jauthentication;

import java.util.List;

/**
 * The parameters of a binary-message (version 1) NS_AUTH_START: the offered token types and the
 * server's flags, mode and options, the demo user it maps to and its own description.
 */
public class AuthParams extends AuthConfig2 {

    private int flags;

    private int mode;

    private int options;

    private String demoUser;

    private String serverInfo;

    public AuthParams(List<TokenProtocolVersion> tokens) {
        super(0, 0, tokens);
    }

    public int getFlags() {
        return this.flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getOptions() {
        return this.options;
    }

    public void setOptions(int options) {
        this.options = options;
    }

    public String getDemoUser() {
        return this.demoUser;
    }

    public void setDemoUser(String demoUser) {
        this.demoUser = demoUser;
    }

    public String getServerInfo() {
        return this.serverInfo;
    }

    public void setServerInfo(String serverInfo) {
        this.serverInfo = serverInfo;
    }
}
