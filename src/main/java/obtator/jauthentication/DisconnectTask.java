/*
 * Runnable that disconnects the controller's connection for its login name with reason
 * DISCONNECT_BY_DESIGN, then removes the stored auth token for the credentials' effective account.
 * When isTestMode() is false and the credentials are null, the task ends after the disconnect and
 * leaves the token in place.
 */
package obtator.jauthentication;

import obtator.jclient.login.UserCredentials;
import obtator.jconnection.DisconnectReason;
import obtator.jsetting.IniFile;

class DisconnectTask implements Runnable {
    final AuthConfig controller;

    DisconnectTask(AuthConfig controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        boolean testMode = ObfuscationFlags.isTestMode();
        AuthConfig.getConnection(this.controller).disconnect(this.controller.getLoginName(), DisconnectReason.DISCONNECT_BY_DESIGN);
        UserCredentials credentials = AuthConfig.getCredentials(this.controller);
        if (!testMode) {
            if (credentials == null) {
                return;
            }

            credentials = AuthConfig.getCredentials(this.controller);
        }

        IniFile.removeAuthToken(credentials.getEffectiveAccount());
    }
}
