package obtator.jutils.inputmethod;

import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Runs once the windows are closed: the option pane's own dialog goes too, so the pane returns the
 * info-link value.
 */
class DeferredAction implements Runnable {

    final ResetAction owner;

    DeferredAction(ResetAction owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Window window = SwingUtilities.getWindowAncestor(AuthOptionPaneUI.optionPaneOfOwner(owner.owner));
        if (window != null) {
            window.dispose();
        }
    }
}
