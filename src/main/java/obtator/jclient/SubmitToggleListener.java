/*
 * Submits the dialog on action.
 */
package obtator.jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SubmitToggleListener implements ActionListener
{
    final DemoLoginForm dialog;
    
    SubmitToggleListener(final DemoLoginForm dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        final boolean b = ApplicationContext.getToken() != null;
        // Without a token, submit runs unconditionally. With a token, it runs only while the
        // submit button is enabled.
        if (!b) {
            DemoLoginForm.submit(this.dialog);
        }
        if (b && DemoLoginForm.getSubmitButton(this.dialog).isEnabled()) {
            DemoLoginForm.submit(this.dialog);
        }
    }
}
