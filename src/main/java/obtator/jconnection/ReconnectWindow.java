package obtator.jconnection;

import java.awt.Window;

/**
 * The note shown under a window while a lost connection is made again.
 */
public class ReconnectWindow extends ConnectionWindow {

    public ReconnectWindow(Window owner) {
        super(owner);
    }
}
