package obtator.gstat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.feature.telemetry.LoginTelemetry;
import obtator.feature.telemetry.LoginTelemetryRecord;

/**
 * Statistics of one log-in attempt: the server and the account it was made with, and the
 * telemetry record the attempt's stages are stamped on (the current record from its start).
 */
public class LoginStats {

    private static final Logger logger = LogManager.getLogger(LoginStats.class);

    private final LoginTelemetryRecord record = LoginTelemetry.getInstance().startRecord();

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

    /** Closes the attempt's record and reports the attempt with the stages it reached. */
    public void submit() {
        this.record.onFinish();
        logger.info("Login attempt [server={}, account={}, secondary={}, authQuery={}, tokenAuth={}, authenticated={}, reason={}, finish={}]",
                this.server, this.account, this.secondary, this.record.getXyzAuthQuery(), this.record.getTokenAuthStart(),
                this.record.isAuthenticated(), this.record.getReason(), this.record.getFinish());
    }
}
