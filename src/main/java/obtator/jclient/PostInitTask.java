/*
 * Runnable that runs the dialog's pending init and only then lays the dialog out.
 */
package obtator.jclient;

class PostInitTask implements Runnable
{
    final DemoLoginForm dialog;
    
    PostInitTask(final DemoLoginForm dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void run() {
        ApplicationContext.runPendingInit(this.dialog);
        this.dialog.layoutDialog();
    }
}
