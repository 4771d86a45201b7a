/*
 * Runnable that applies the chosen server through the login controller when the URL service
 * configuration is enabled, and logs the choice's warning otherwise.
 */
package obtator.jclient;

import obtator.jutils.Log;
import obtator.trader.common.url.UrlService;

/**
 * Task that applies the selected server when enabled, else logs the warning.
 * 
 */
class ServerSelectTask implements Runnable {

    final ServerChoice info;

    ServerSelectTask(final ServerChoice info) {
        this.info = info;
    }

    public void run() {
        final String controlKey = ApplicationContext.getControlKey();
        if (controlKey != null) {
            // With the URL configuration disabled the server stays unchanged and only the warning
            // is logged.
            if (!UrlService.CONFIG.isEnabled()) {
                Log.warn(info.warning);
            }
            else {
                LoginConnectionController.applyServer(info.server);
            }
        }
        if (controlKey != null) {
            return;
        }
        Log.warn(info.warning);
    }
}
