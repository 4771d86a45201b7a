package obtator.jutils.inputmethod;

import javax.swing.JTextField;

/**
 * Adds the invalid-character feedback to a text field and returns it.
 */
public interface FieldDecorator {

    JTextField decorate(JTextField field);
}
