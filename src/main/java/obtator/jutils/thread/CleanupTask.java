package obtator.jutils.thread;

import java.util.TimerTask;

/**
 * Periodic purge of one ThrottledErrorLog.
 */
final class CleanupTask extends TimerTask {
    private final ThrottledErrorLog log;

    CleanupTask(ThrottledErrorLog log) {
        this.log = log;
    }

    @Override
    public void run() {
        ThrottledErrorLog.runPurge(this.log);
    }
}
