package obtator.jauthentication;

/**
 * Opens the challenge dialog once the windows over it are closed.
 */
class DialogRunnable implements Runnable {

    final ChallengeDialogTask task;

    DialogRunnable(ChallengeDialogTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ChallengeDialogTask.triggerDialog(task);
    }
}
