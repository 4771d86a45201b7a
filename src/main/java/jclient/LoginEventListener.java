/*
 * A LoginCallback that answers the SSL prompt. On reconnect, the connection is asked to reconnect
 * with SSL. On terminate, the handler is disconnected when present and the application exits, but
 * only when LauncherConfig holds a check token.
 */
package jclient;

import obtator.jconnection.Connection;
import obtator.jconnection.Connection2;

final class LoginEventListener implements LoginCallback {
    final Connection connection;
    final Connection2 connectionHandler;

    LoginEventListener(final Connection connection, final Connection2 connectionHandler) {
        this.connection = connection;
        this.connectionHandler = connectionHandler;
    }

    @Override
    public void onUserReconnectWithSsl() {
        LoginController.getLogger().info("Need SSL: reconnect with SSL");
        this.connection.reconnectWithSsl();
    }

    @Override
    public void onUserTerminateLogin() {
        final int[] checkToken = LauncherConfig.getCheckToken();
        LoginController.getLogger().info("Need SSL: exit application");
        // Without a token, only the log line above is written and the method returns.
        if (checkToken != null) {
            // A null handler is allowed; the disconnect is then skipped before exit.
            if (this.connectionHandler != null) {
                this.connectionHandler.disconnect(false);
            }
            LoginController.getLogger().info("Application exit");
            System.exit(0);
        }
    }
}
