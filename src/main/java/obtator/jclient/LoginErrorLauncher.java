package obtator.jclient;

import javax.swing.SwingUtilities;

/**
 * Runs a login error task on the event dispatch thread.
 */
class LoginErrorLauncher implements Runnable {

    final LoginConnectionController controller;

    final LoginErrorTask task;

    LoginErrorLauncher(LoginConnectionController controller, LoginErrorTask task) {
        this.controller = controller;
        this.task = task;
    }

    @Override
    public void run() {
        SwingUtilities.invokeLater(task);
    }
}
