/*
 * Runnable that reports a failed login: unless the message is filtered as silent it shows an error
 * window, then it disconnects, resets the view and returns focus to the password field.
 */
package obtator.jclient;

import javax.swing.Icon;

import obtator.jconnection.ErrorFilter;
import obtator.ji18n.Translations;
import obtator.jutils.StringUtil;

/**
 * Task that displays login error message and re-enables UI.
 * 
 */
class LoginErrorTask implements Runnable {

    final LoginConnectionController panel;

    final String message;

    final Integer errorCode;

    final Icon icon;

    LoginErrorTask(final LoginConnectionController panel, final String message, final Integer errorCode, final Icon icon) {
        this.panel = panel;
        this.message = message;
        this.errorCode = errorCode;
        this.icon = icon;
    }

    public void run() {
        final String controlKey = ApplicationContext.getControlKey();
        if (controlKey != null) {
            if (!ErrorFilter.isSilent(message)) {
                // HTML messages are only formatted; plain ones get the translated failure prefix,
                // so a message "timeout" becomes the Login_failed text followed by " - timeout".
                final String formattedMessage = message.startsWith("<html>") ? StringUtil.formatHtml(message)
                        : (Translations.translate("Login_failed") + " - " + message);
                // A missing error code is passed on as 0.
                LoginConnectionController.showMessageWindow(panel, LoginConnectionController.activeView(panel).getParentWindow(),
                                Translations.translate("Login_Error"), formattedMessage,
                                (errorCode == null ? 0 : errorCode), icon);
            }
            // The connection is dropped before the view is re-enabled, so a new attempt starts
            // from a disconnected state.
            LoginConnectionController.disconnect(panel, false);
            LoginConnectionController.activeView(panel).setBusy(true);
            LoginConnectionController.activeView(panel).setEnabled(true);
            // In the single login frame, the login window comes back in place of a second-factor dialog.
            if (LoginDialogsManager.isDialogEnabled()) {
                LoginConnectionController.activeView(panel).getParentWindow().setVisible(true);
            }
        }
        // Focus goes to the password field on every path, so the user can retype it at once.
        LoginConnectionController.activeView(panel).getPasswordField().requestFocus();
    }
}
