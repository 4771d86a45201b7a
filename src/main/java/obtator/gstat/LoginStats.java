package obtator.gstat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Statistics of one log-in attempt: the server and the account it was made with.
 */
public class LoginStats {

    private static final Logger logger = LogManager.getLogger(LoginStats.class);

    private String server;

    private String account;

    private boolean secondary;

    public void setServer(String server) {
        this.server = server;
    }

    public void setAccount(String account, boolean secondary) {
        this.account = account;
        this.secondary = secondary;
    }

    public void submit() {
        logger.info("Login attempt [server={}, account={}, secondary={}]", this.server, this.account, this.secondary);
    }
}
