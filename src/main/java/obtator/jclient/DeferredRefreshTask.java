package obtator.jclient;

/**
 * Deferred refresh.
 */
class DeferredRefreshTask implements Runnable {

    /** The associated form. */
    final DemoLoginForm form;

    DeferredRefreshTask(DemoLoginForm ctx) {
        form = ctx;
    }

    /**
     * Executes deferred refresh.
     */
    @Override
    public void run() {
        // This Runnable wrapper lets the form's refresh be queued and run later.
        form.refresh();
    }
}
