package obtator.jclient;

/**
 * Task that handles login completion.
 * 
 */
class LoginCompleteTask implements Runnable {

    final LoginWaitTask parent;

    LoginCompleteTask(final LoginWaitTask parent) {
        this.parent = parent;
    }

    public void run() {
        // Cleared first, on every path.
        LoginDialog.setAuthenticating(parent.panel, false);
        final String controlKey = ApplicationContext.getControlKey();
        // An active prompt takes over: it is activated with false, and input stays disabled.
        if (controlKey != null && LoginDialog.getPrompt(parent.panel) != null && LoginDialog.getPromptState(parent.panel)
                .isActive()) {
            LoginDialog.getPromptHandler(parent.panel).activate(false);
            return;
        }
        LoginDialog.getView(parent.panel).setInputEnabled(true);
    }
}
