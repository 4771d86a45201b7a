package obtator.jclient;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Runs the dialog's show handling each time it is shown.
 */
class DialogShownListener extends ComponentAdapter {

    final ToFrontDialogBase dialog;

    DialogShownListener(ToFrontDialogBase dialog) {
        this.dialog = dialog;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        ToFrontDialogBase.handleShowStatic(dialog);
    }
}
