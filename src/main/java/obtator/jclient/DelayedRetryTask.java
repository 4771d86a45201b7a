/*
 * Runs after a delay and re-arms the dialog's retry depending on the status it was created with.
 */
package obtator.jclient;

class DelayedRetryTask implements Runnable
{
    final int status;
    final DemoLoginForm dialog;
    
    DelayedRetryTask(final DemoLoginForm dialog, final int status) {
        this.dialog = dialog;
        this.status = status;
    }
    
    @Override
    public void run() {
        final boolean b = ApplicationContext.getToken() != null;
        // Pending init runs first on every run, whatever the status.
        ApplicationContext.runPendingInit(this.dialog);
        if (b) {
            // With a token, status 50 retries after 200 and status 200 retries after 500. Without
            // a token, only status 50 retries, after 500. Any other status does nothing further.
            if (this.status == 50) {
                this.dialog.scheduleRetry(200);
                return;
            }
            if (this.status != 200) {
                return;
            }
        }
        else if (this.status != 50) {
            return;
        }
        this.dialog.scheduleRetry(500);
    }
}
