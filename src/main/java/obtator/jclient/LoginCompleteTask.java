/*
 * Runnable run after the lockout notice that silently disconnects the wait task's controller, then
 * either deactivates an active control or marks the active view busy.
 */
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
        LoginConnectionController.disconnectSilently(parent.panel, false);
        final String controlKey = ApplicationContext.getControlKey();
        if (controlKey != null && LoginConnectionController.connectionOf(parent.panel) != null && LoginConnectionController.controlFor(parent.panel)
                .isActive()) {
            // An active control is deactivated in place of marking the view busy.
            LoginConnectionController.controlAt(parent.panel).activate(false);
            return;
        }
        LoginConnectionController.activeView(parent.panel).setBusy(true);
    }
}
