package obtator.jtscomponents.plaf;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * Look and feel helpers for whole windows.
 */
public final class PlafUtils {
	private PlafUtils() {
	}

	/**
	 * Gives the component and all its children the UIs of the current look and feel.
	 */
	public static void apply(Component component) {
		SwingUtilities.updateComponentTreeUI(component);
	}
}
