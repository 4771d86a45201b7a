package obtator.jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SubmitToggleListener implements ActionListener
{
    final ApplicationContext dialog;
    
    SubmitToggleListener(final ApplicationContext dialog) {
        this.dialog = dialog;
    }
    
    /**
     * Exactly one submit either way: always without a token, and with one only while the submit
     * button is enabled.
     */
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        final boolean b = ApplicationContext.getToken() != null;
        if (!b) {
            ApplicationContext.submit(this.dialog);
        }
        if (b && ApplicationContext.getSubmitButton(this.dialog).isEnabled()) {
            ApplicationContext.submit(this.dialog);
        }
    }
}
