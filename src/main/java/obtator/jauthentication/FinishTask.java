package obtator.jauthentication;

import obtator.jutils.AppLog;

/**
 * Runs once the windows of a finished second-factor exchange are closed.
 */
class FinishTask implements Runnable {

    final AuthFinishMessage message;

    FinishTask(AuthFinishMessage message) {
        this.message = message;
    }

    @Override
    public void run() {
        AppLog.v("Authentication finished: " + this.message.describe());
    }
}
