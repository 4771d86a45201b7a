/*
 * Runnable that finishes a login step: when asked to show the welcome it either deactivates an
 * active control whose connection is not showing or shows the login window, then updates the
 * welcome manager and resets the active view.
 */
package obtator.jclient;

import obtator.feature.welcome.WelcomeManager;

/**
 * Task that finishes a login step and re-enables the login view.
 * 
 */
class WelcomeShowTask implements Runnable {

    final LoginConnectionController panel;

    final boolean showWelcome;

    WelcomeShowTask(final LoginConnectionController panel, final boolean showWelcome) {
        this.panel = panel;
        this.showWelcome = showWelcome;
    }

    public void run() {
        final String controlKey = ApplicationContext.getControlKey();
        if (controlKey != null) {
            if (showWelcome) {
                if (LoginConnectionController.connectionFor(panel) != null) {
                    if (LoginConnectionController
                                    .controlOf(panel)
                                    .isActive()) {
                        if (!LoginConnectionController.connectionAt(panel).isShowing()) {
                            // An active control whose connection is hidden is deactivated, and the
                            // view is left as it is.
                            LoginConnectionController.controlAt(panel).activate(false);
                            return;
                        }
                    }
                }
                LoginConnectionController.activeView(panel).getParentWindow().setVisible(true);
            }
            WelcomeManager.update();
            LoginConnectionController.activeView(panel).setBusy(true);
        }
        // The view is re-enabled on every path that reaches this point.
        LoginConnectionController.activeView(panel).setEnabled(true);
    }
}
