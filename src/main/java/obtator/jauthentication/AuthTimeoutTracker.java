package obtator.jauthentication;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Times an authentication: while started, a monitor thread calls the callback once the time since
 * the last activity passes the timeout.
 */
public class AuthTimeoutTracker {

    private static final Logger logger = LogManager.getLogger(AuthTimeoutTracker.class);

    private final String ownerId;

    private final long timeoutMillis;

    private final TimeoutListener callback;

    private long lastActivity;

    private AuthTimeoutMonitorThread monitor;

    public AuthTimeoutTracker(String ownerId, long timeoutMillis, TimeoutListener callback) {
        this.ownerId = ownerId;
        this.timeoutMillis = timeoutMillis;
        this.callback = callback;
    }

    public synchronized void start() {
        resetTimeout();
        if (this.monitor == null) {
            this.monitor = new AuthTimeoutMonitorThread(this);
            this.monitor.start();
        }
    }

    public synchronized void stop() {
        if (this.monitor != null) {
            this.monitor.interrupt();
            this.monitor = null;
        }
    }

    /** Counts the time from now again. */
    public synchronized void resetTimeout() {
        this.lastActivity = System.currentTimeMillis();
    }

    static String getOwnerId(AuthTimeoutTracker tracker) {
        return tracker.ownerId;
    }

    static Logger getLogger() {
        return logger;
    }

    /** The time since the last activity, in ms. */
    static long getLastActivity(AuthTimeoutTracker tracker) {
        return System.currentTimeMillis() - tracker.lastActivity;
    }

    static long getTimeoutMillis(AuthTimeoutTracker tracker) {
        return tracker.timeoutMillis;
    }

    static TimeoutListener getCallback(AuthTimeoutTracker tracker) {
        return tracker.callback;
    }
}
