/*
 * Enables and focuses the disabled second field of a SecondFieldOptionPaneUI once enough has been
 * typed into the first field, whose document this listener is attached to. Only insertions are
 * acted on.
 */
package obtator.jutils.inputmethod;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import obtator.jutils.StringUtils;

class EnableOnInputListener implements DocumentListener {
    final SecondFieldOptionPaneUI pane;

    EnableOnInputListener(SecondFieldOptionPaneUI optionPane) {
        pane = optionPane;
    }


    @Override
    public void insertUpdate(DocumentEvent event) {
        boolean state = InputMethods.isActive();
        Document doc = event.getDocument();

        try {
            boolean enabled = SecondFieldOptionPaneUI.fieldOf(pane).isEnabled();
            // The enabled state stands in for a length of 1 or 0; a real text length is computed
            // only when input methods are active and the field is still disabled.
            int length = enabled ? 1 : 0;
            if (state) {
                if (enabled) {
                    return;
                }
                // Counts the first field's text after StringUtils.clean, so characters it strips
                // do not count.
                length = StringUtils.clean(doc.getText(0, doc.getLength())).length();
            }
            // With maxLength 6, the sixth counted character gives 6 >= 6: the listener removes
            // itself so later insertions do nothing, then the field is enabled and focused.
            if (length >= SecondFieldOptionPaneUI.maxLengthOf(pane)) {
                doc.removeDocumentListener(this);
                SecondFieldOptionPaneUI.fieldOf(pane).setEnabled(true);
                SecondFieldOptionPaneUI.fieldOf(pane).requestFocus();
            }
        } catch (Exception e) {
            // Failures from reading the document or changing the field are logged and not
            // rethrown, so typing continues.
            SecondFieldOptionPaneUI.getLogger().error("Failed to enable second input field", e);
        }
    }


    @Override
    public void changedUpdate(DocumentEvent e) {
    }


    @Override
    public void removeUpdate(DocumentEvent e) {
    }
}
