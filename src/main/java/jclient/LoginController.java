package jclient;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Logger of the SSL prompt and its callback.
 */
final class LoginController {

    private static final Logger LOG = LogManager.getLogger(LoginController.class);

    private LoginController() {
    }

    static Logger getLogger() {
        return LOG;
    }
}
