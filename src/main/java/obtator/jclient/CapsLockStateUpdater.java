/*
 * Runnable that reads the CapsLock locking state and shows it either through the login panel's
 * warning component or, when that is absent, through the window's CapsLock label.
 */
package obtator.jclient;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

/**
 * Task that updates CapsLock indicator visibility.
 * 
 */
class CapsLockStateUpdater implements Runnable {

    final LoginWindow owner;

    CapsLockStateUpdater(final LoginWindow owner) {
        this.owner = owner;
    }

    public void run() {
        final String controlKey = ApplicationContext.getControlKey();
        try {
            final boolean state = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
            if (controlKey != null && LoginWindow.getPanelManager(owner).getPanel() != null
                            && LoginWindow.getPanelManager(owner).getPanel().getCapsLockWarning() != null) {
                LoginWindow.getPanelManager(owner).getPanel().getCapsLockWarning().setVisible(state);
                // Returning here keeps the label update below from running once the panel warning
                // shows the state.
                return;
            }
            obtator.jutils.inputmethod.CapsLockIndicator.update(LoginWindow.getCapsLockLabel(owner), state);
        } catch (final Exception e) {
            LoginWindow.getLogger().info("Error getting caps lock state - " + e);
        }
    }
}
