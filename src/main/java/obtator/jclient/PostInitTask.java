package obtator.jclient;

class PostInitTask implements Runnable
{
    final ApplicationContext dialog;
    
    PostInitTask(final ApplicationContext dialog) {
        this.dialog = dialog;
    }
    
    /**
     * Pending initialisation runs first so the layout sees its results.
     */
    @Override
    public void run() {
        ApplicationContext.runPendingInit(this.dialog);
        this.dialog.layoutDialog();
    }
}
