/*
 * Global key dispatcher for a login window that, on a CapsLock key event, shows or hides the
 * panel's CapsLock warning to match the toolkit's locking state.
 */
package obtator.jclient;

import java.awt.KeyEventDispatcher;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

/**
 * Key event dispatcher that detects CapsLock presses.
 * 
 */
class CapsLockKeyDispatcher implements KeyEventDispatcher {

    final LoginWindow owner;

    CapsLockKeyDispatcher(final LoginWindow owner) {
        this.owner = owner;
    }

    public boolean dispatchKeyEvent(final KeyEvent event) {
        final String controlKey = ApplicationContext.getControlKey();
        final int keyCode = event.getKeyCode();
        if (controlKey == null) {
            // With no control key, the result depends only on the key code's lowest bit, and a
            // true result tells the focus manager to stop dispatching the event.
            return (keyCode & 1) != 0;
        }
        if (keyCode == KeyEvent.VK_CAPS_LOCK && LoginWindow.getPanelManager(owner).getPanel() != null
                        && LoginWindow.getPanelManager(owner).getPanel().getCapsLockWarning() != null) {
            final boolean state = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
            LoginWindow.getPanelManager(owner).getPanel().getCapsLockWarning().setVisible(state);
        }
        // Returning false lets the key event go on to its normal target.
        return false;
    }
}
