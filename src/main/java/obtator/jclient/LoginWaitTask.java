/*
 * Runnable that shows the password lockout notice over the active view's window and hands it a
 * LoginCompleteTask to run next.
 */
package obtator.jclient;

import obtator.jauthentication.PasswordNoticeFrame;

/**
 * Task that starts authentication and continues with LoginCompleteTask.
 * 
 */
class LoginWaitTask implements Runnable {

    final LoginConnectionController panel;

    LoginWaitTask(final LoginConnectionController panel) {
        this.panel = panel;
    }

    public void run() {
        PasswordNoticeFrame.showLockout(LoginConnectionController.activeView(panel).getParentWindow(), new LoginCompleteTask(this));
    }
}
