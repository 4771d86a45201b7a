/*
 * Action listener for a login window that sets the window's auto-fired flag the first time an
 * action arrives while a control key is present; later events find the flag already set and change
 * nothing.
 */
package obtator.jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener that fires the owner's action unless it has already fired.
 * 
 */
class AutoActionListener implements ActionListener {

    final LoginWindow owner;

    AutoActionListener(final LoginWindow owner) {
        this.owner = owner;
    }

    public void actionPerformed(final ActionEvent arg0) {
        final String controlKey = ApplicationContext.getControlKey();
        final boolean autoFired = LoginWindow.isAutoFired(owner);
        if (controlKey != null && !autoFired) {
            LoginWindow.setAutoFired(owner, true);
        }
    }
}
