/*
 * Restarts the JVM through the form's updater, passing the form's restart arguments, when an
 * action fires.
 */
package obtator.jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import obtator.autoupdate.AutoUpdateException;

/**
 * Restart after upgrade request.
 */
class RestartActionListener implements ActionListener {

    /** The registering form. */
    final DemoLoginForm form;

    RestartActionListener(DemoLoginForm ctx) {
        form = ctx;
    }

    /**
     * Processes restart.
     *
     * @param evt Event.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        try {
            DemoLoginForm.getUpdater(form).restartJvm(form.getRestartArgs());
        } catch (AutoUpdateException ex) {
            // A failed restart is logged and not rethrown, so the action event completes normally.
            ApplicationContext.getLogger().error("Exception occurred", ex);
        }
    }
}
