/*
 * Runnable that revalidates, repaints and packs the panel's context, then repositions it when the
 * panel reports it needs moving.
 */
package obtator.jclient;

/**
 * Task to revalidate and repack the auxiliary view.
 * 
 */
class RevalidateTask implements Runnable {

    final LoginPanel view;

    RevalidateTask(final LoginPanel view) {
        this.view = view;
    }

    public void run() {
        final String controlKey = ApplicationContext.getControlKey();
        view.context.revalidate();
        view.context.repaint();
        // Repositioning follows the pack, so it works from the packed size.
        view.context.pack();
        if (controlKey != null && !LoginPanel.needsReposition(view)) {
            return;
        }
        LoginPanel.reposition(view);
    }
}
