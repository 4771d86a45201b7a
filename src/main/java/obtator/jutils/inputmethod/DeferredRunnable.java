package obtator.jutils.inputmethod;

import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Runs once the windows are closed: the option pane's own dialog goes too, so the pane returns the
 * read-only value.
 */
class DeferredRunnable implements Runnable {

    final ResetRunnable owner;

    DeferredRunnable(ResetRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Window window = SwingUtilities.getWindowAncestor(AuthOptionPaneUI.optionPaneOf(owner.owner));
        if (window != null) {
            window.dispose();
        }
    }
}
