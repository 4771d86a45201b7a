/*
 * Registers an IconUpdater on the field's FilteredDocument, so that overflow changes swap the user
 * name and password labels between their normal and error icons; other documents, or the disabled
 * switch, leave the field as is, and the same field is returned.
 */
package obtator.jutils.inputmethod;

import javax.swing.JTextField;

import obtator.trader.common.document.FilteredDocument;

final class IconFieldFactory implements FieldDecorator {
    @Override
    public JTextField decorate(final JTextField textfield) {

    	boolean disabled = FieldStateListener.isDisabled();
    	JTextField field = textfield;
    	
    	IconUpdater updater = new IconUpdater(this, textfield, field);
    	if(disabled)return field;

        if (field.getDocument() instanceof FilteredDocument) {
            ((FilteredDocument)field.getDocument()).addChangeListener(updater);
        }
        return field;
    }
}
