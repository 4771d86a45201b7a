package obtator.jclient;

import javax.swing.JOptionPane;

import obtator.ji18n.Translations;
import obtator.jutils.StringUtils;

/**
 * Restarts the login: shows the server's message, if any, and hands the form back to the user
 * to submit again.
 */
class SubmitAction implements Runnable {

    final LoginConnectionController controller;

    final String message;

    SubmitAction(LoginConnectionController controller, String message) {
        this.controller = controller;
        this.message = message;
    }

    @Override
    public void run() {
        if (StringUtils.isNotEmpty(message)) {
            LoginConnectionController.showMessageWindow(controller, LoginConnectionController.activeView(controller).getParentWindow(),
                    Translations.translate("Login"), message, JOptionPane.INFORMATION_MESSAGE, null);
        }
        LoginConnectionController.resetFields(controller);
    }
}
