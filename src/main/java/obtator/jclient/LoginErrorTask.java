package obtator.jclient;

import javax.swing.Icon;

import obtator.jconnection.ErrorFilter;
import obtator.ji18n.Messages;
import obtator.jutils.StringUtil;

/**
 * Task that displays login error message and re-enables UI.
 * 
 */
class LoginErrorTask implements Runnable {

    final LoginDialog panel;

    final String message;

    final Integer errorCode;

    final Icon icon;

    LoginErrorTask(final LoginDialog panel, final String message, final Integer errorCode, final Icon icon) {
        this.panel = panel;
        this.message = message;
        this.errorCode = errorCode;
        this.icon = icon;
    }

    public void run() {
        final String controlKey = ApplicationContext.getControlKey();
        if (controlKey != null) {
            // Silent errors skip the dialog but still re-enable the UI below.
            if (!ErrorFilter.isSilent(message)) {
                // HTML messages are formatted as they are. Plain ones get the localized
                // "Login_failed" prefix.
                final String formattedMessage = message.startsWith("<html>") ? StringUtil.formatHtml(message)
                        : (Messages.get("Login_failed") + " - " + message);
                // A missing error code is passed as 0.
                LoginDialog.showError(panel, LoginDialog.getView(panel).getWindow(), formattedMessage,
                                Messages.get("Login_Error"),
                                (errorCode == null ? 0 : errorCode), icon);
            }
            // Busy state is cleared before inputs and the view are re-enabled.
            LoginDialog.setBusy(panel, false);
            LoginDialog.getView(panel).setInputEnabled(true);
            LoginDialog.getView(panel).setEnabled(true);
        }
        // Focus moves to the focus field last, so the user can retry at once.
        LoginDialog.getView(panel).getFocusField().requestFocus();
    }
}
