/*
 * Watches a text document tied to an SmsCodeDialog. Once the document's sanitized text reaches
 * formModel.getMaxAttempts() characters, it enables and focuses the dialog's suffix field and
 * detaches itself. Deletions are ignored by this listener.
 */
package obtator.jauthentication;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import obtator.jutils.AppLog;

class EnableSecondFieldListener implements DocumentListener {
    final SmsCodeDialog dialog;

    EnableSecondFieldListener(SmsCodeDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * With primaryFlag() false, the method stops early if the suffix field is already enabled;
     * otherwise it counts the sanitized characters. With a limit of 3, typing "12" gives 2 and
     * nothing happens, while "123" gives 3 and unlocks the field. The listener is removed first so
     * the unlock happens only once. getText can throw BadLocationException, which is caught below
     * with any other failure and logged.
     */
    @Override
    public void insertUpdate(final DocumentEvent event) {
        final boolean bogusFlag = ObfuscationFlagsHolder.primaryFlag();
        final Document document = event.getDocument();
        try {
            boolean enabled = SmsCodeDialog.getCodeSuffixField(dialog).isEnabled();
            int length = enabled ? 1 : 0;
            if (!bogusFlag) {
                if (enabled) {
                    return;
                }
                length = AppLog.sanitize(document.getText(0, document.getLength())).length();
            }
            if (length >= dialog.formModel.getMaxAttempts()) {
                document.removeDocumentListener(this);
                SmsCodeDialog.getCodeSuffixField(dialog).setEnabled(true);
                SmsCodeDialog.getCodeSuffixField(dialog).requestFocus();
            }
        }
        catch (Exception error) {
            SmsCodeDialog.getLogger().error("Failed to enable second input field", error);
        }
    }
    
    @Override
    public void removeUpdate(final DocumentEvent e) {
    }
    
    @Override
    public void changedUpdate(final DocumentEvent e) {
    }
}
