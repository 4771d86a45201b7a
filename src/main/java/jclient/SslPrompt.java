package jclient;

import java.awt.Window;

import javax.swing.JOptionPane;

import obtator.ji18n.Translations;
import obtator.jconnection.Connection;
import obtator.jconnection.Connection2;

/**
 * Shown when the server needs SSL: reconnect over SSL, or end the login.
 */
public final class SslPrompt {

    private SslPrompt() {
    }

    public static void show(final Window parent, final Connection connection, final Connection2 connectionHandler) {
        answer(new LoginEventListener(connection, connectionHandler),
                JOptionPane.showConfirmDialog(parent, Translations.translate("Need_SSL_Message"),
                        Translations.translate("Need_SSL"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION);
    }

    static void answer(final LoginCallback callback, final boolean reconnect) {
        if (reconnect) {
            callback.onUserReconnectWithSsl();
        } else {
            callback.onUserTerminateLogin();
        }
    }
}
