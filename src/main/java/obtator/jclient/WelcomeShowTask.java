package obtator.jclient;

import obtator.feature.welcome.WelcomeManager;

/**
 * Task that finishes a login step and re-enables the login view.
 * 
 */
class WelcomeShowTask implements Runnable {

    final LoginDialog panel;

    final boolean showWelcome;

    WelcomeShowTask(final LoginDialog panel, final boolean showWelcome) {
        this.panel = panel;
        this.showWelcome = showWelcome;
    }

    public void run() {
        final String controlKey = ApplicationContext.getControlKey();
        if (controlKey != null) {
            if (showWelcome) {
                // An active pending prompt that is not yet shown is activated instead. The window
                // stays hidden and the view is not re-enabled.
                if (LoginDialog.getPendingPrompt(panel) != null) {
                    if (LoginDialog
                                    .getPendingPromptState(panel)
                                    .isActive()) {
                        if (!LoginDialog.isPromptShown(panel)) {
                            LoginDialog.getPendingPromptHandler(panel).activate(false);
                            return;
                        }
                    }
                }
                LoginDialog.getView(panel).getWindow().setVisible(true);
            }
            // The welcome state is updated even when showWelcome is false.
            WelcomeManager.update();
            LoginDialog.getView(panel).setInputEnabled(true);
        }
        // Reached on every path except the pending-prompt early return.
        LoginDialog.getView(panel).setEnabled(true);
    }
}
