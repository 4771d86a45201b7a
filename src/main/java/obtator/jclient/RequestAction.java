package obtator.jclient;

import obtator.jutils.WindowGroupManager;

/**
 * Raises a dialog and the group windows it owns.
 */
class RequestAction implements Runnable {

    final ToFrontDialogBase dialog;

    RequestAction(ToFrontDialogBase dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        WindowGroupManager.raiseGroup(dialog);
    }
}
