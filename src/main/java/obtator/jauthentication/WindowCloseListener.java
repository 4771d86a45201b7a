/*
 * Window listener that calls PasswordNoticeFrame.invokeCallback for its dialog. windowClosed runs
 * after the window has closed, not when the user first asks to close it.
 */
package obtator.jauthentication;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {
    final PasswordNoticeFrame dialog;

    WindowCloseListener(PasswordNoticeFrame dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosed(WindowEvent event) {
        PasswordNoticeFrame.invokeCallback(this.dialog);
    }

}
