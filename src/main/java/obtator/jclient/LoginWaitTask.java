package obtator.jclient;

import obtator.jauthentication.AuthFlow;

/**
 * Task that starts authentication and continues with LoginCompleteTask.
 * 
 */
class LoginWaitTask implements Runnable {

    final LoginDialog panel;

    LoginWaitTask(final LoginDialog panel) {
        this.panel = panel;
    }

    public void run() {
        // LoginCompleteTask runs when the flow finishes and reaches the panel through this task.
        AuthFlow.start(LoginDialog.getView(panel).getWindow(), new LoginCompleteTask(this));
    }
}
