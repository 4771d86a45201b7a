/*
 * While the listeners are enabled, registers a new IndicatorListener on the field's
 * FilteredDocument so overflow changes show or hide the field's warning indicator; other documents
 * are left alone, and the same field is always returned.
 */
package obtator.jutils.inputmethod;

import javax.swing.JTextField;

import obtator.trader.common.document.FilteredDocument;

/**
     * factory for components that indicate filtered fields...
     * 
     */
    final class IndicatorFieldFactory implements FieldDecorator {
        @Override
        public JTextField decorate(final JTextField field) {
        	if(FieldStateListener.isEnabled() && field.getDocument() instanceof FilteredDocument) {
        		((FilteredDocument)field.getDocument()).addChangeListener(new IndicatorListener(field));
        	}
        	return field;
        }
    }
