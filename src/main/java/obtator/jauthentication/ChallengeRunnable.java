package obtator.jauthentication;

/**
 * Asks for the temporary code once the windows over it are closed.
 */
class ChallengeRunnable implements Runnable {

    final ChallengeResponseTask task;

    ChallengeRunnable(ChallengeResponseTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ChallengeResponseTask.triggerResponse(task);
    }
}
