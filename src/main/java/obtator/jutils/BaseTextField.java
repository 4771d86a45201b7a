package obtator.jutils;

import javax.swing.JTextField;

/**
 * Base of the launcher's own text fields.
 */
public class BaseTextField extends JTextField {
	public BaseTextField() {
	}

	public BaseTextField(int columns) {
		super(columns);
	}
}
