package obtator.jclient;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Re-applies the field rules and labels of the form whenever the user name changes.
 */
class UserNameDocumentListener implements DocumentListener {

    final LoginFormPanel owner;

    UserNameDocumentListener(LoginFormPanel owner) {
        this.owner = owner;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        update();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        update();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        update();
    }

    private void update() {
        owner.updateFieldStates();
        owner.updateLabels();
    }
}
