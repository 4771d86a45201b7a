package obtator.jclient;

import obtator.jclient.login.LoginServer;

/**
 * A login server the user chose, with the warning logged when the choice cannot be applied.
 */
class ServerChoice {

    final LoginServer server;

    final String warning;

    ServerChoice(LoginServer server, String warning) {
        this.server = server;
        this.warning = warning;
    }
}
