/*
 * Forwards every insert, remove and attribute change of a watched Swing document to
 * CardValuesDialog.callUpdateSubmitState for its owning dialog, so the dialog re-evaluates its
 * submit state on each edit.
 */
package obtator.jauthentication;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener implements DocumentListener {
    final private CardValuesDialog _owner;

    DocumentChangeListener(final CardValuesDialog owner) {
        _owner = owner ;
    }

    @Override
    public void removeUpdate(final DocumentEvent e) {
        CardValuesDialog.callUpdateSubmitState(_owner);
    }

    @Override
    public void insertUpdate(final DocumentEvent e) {
        CardValuesDialog.callUpdateSubmitState(_owner);
    }

    @Override
    public void changedUpdate(final DocumentEvent e) {
        CardValuesDialog.callUpdateSubmitState(_owner);
    }
}
