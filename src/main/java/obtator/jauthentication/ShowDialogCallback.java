package obtator.jauthentication;

/**
 * Opens the security code dialog once the windows over it are closed.
 */
class ShowDialogCallback implements Runnable {

    final SecurityCodeTask task;

    ShowDialogCallback(SecurityCodeTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        SecurityCodeTask.openDialog(task);
    }
}
