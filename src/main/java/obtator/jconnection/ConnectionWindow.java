package obtator.jconnection;

import java.awt.Window;

import javax.swing.JWindow;

import obtator.jutils.ClosableDialog;

/**
 * The "connecting" note shown under a window while the log-in runs; closing the log-in dialogs
 * closes it too.
 */
public class ConnectionWindow extends JWindow implements ClosableDialog {

    private boolean forceClosed;

    public ConnectionWindow(Window owner) {
        super(owner);
    }

    @Override
    public void setForceClosed(boolean forceClosed) {
        this.forceClosed = forceClosed;
    }
}
