package obtator.jutils;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Message boxes over a parent component.
 */
public final class ResourceCleaner {
	private ResourceCleaner() {
	}

	public static void showMessage(Component parent, String message) {
		JOptionPane.showMessageDialog(parent, message);
	}
}
