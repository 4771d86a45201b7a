/*
 * Runnable that asks the controller's connection to send a login for the controller's login name.
 * When isProduction() is true it does nothing unless AuthConfig.getConnection returns a
 * Connection. This also covers a null handle, because instanceof is false for null.
 */
package obtator.jauthentication;

import obtator.jconnection.Connection;
import obtator.jconnection.ConnectionHandle;

class ConnectionNotifyTask implements Runnable {
    final AuthConfig controller;

    ConnectionNotifyTask(AuthConfig controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        boolean production = ObfuscationFlags.isProduction();
        ConnectionHandle connection = AuthConfig.getConnection(this.controller);
        if (production) {
            if (!(connection instanceof Connection)) {
                return;
            }

            connection = AuthConfig.getConnection(this.controller);
        }

        ((Connection) connection).sendLogin(this.controller.getLoginName());
    }
}
