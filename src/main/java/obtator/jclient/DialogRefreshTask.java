package obtator.jclient;

/**
 * Wraps dialog.refresh() as a Runnable so it can be scheduled.
 */
class DialogRefreshTask implements Runnable
{
    final ApplicationContext dialog;
    
    DialogRefreshTask(final ApplicationContext dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void run() {
        this.dialog.refresh();
    }
}
