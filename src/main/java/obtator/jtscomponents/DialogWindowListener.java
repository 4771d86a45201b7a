package obtator.jtscomponents;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Keeps a non-modal TopDialog above other windows while its on-top flag is set.
 */
class DialogWindowListener extends WindowAdapter {
    final TopDialog dialog;

    DialogWindowListener(TopDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowOpened(WindowEvent e) {
        if (dialog.onTop()) {
            dialog.toFront();
        }
    }
}
