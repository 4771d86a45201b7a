/*
 * Runnable that only calls refresh on the dialog it was given.
 */
package obtator.jclient;

class DialogRefreshTask implements Runnable
{
    final DemoLoginForm dialog;
    
    DialogRefreshTask(final DemoLoginForm dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void run() {
        this.dialog.refresh();
    }
}
