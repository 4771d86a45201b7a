package obtator.jutils;

import java.awt.Window;

import obtator.jtscomponents.plaf.PlafUtils;
import obtator.jtscomponents.plaf.ThemeManager;

/**
 * Window helpers.
 */
public final class Windows {
	private Windows() {
	}

	/**
	 * Gives a window the theme's background; with updateUi also the current look and feel's UIs
	 * for all its components.
	 */
	public static void applyStyle(Window window, boolean updateUi) {
		if (updateUi) {
			PlafUtils.apply(window);
		}
		ThemeManager.getInstance().applyTo(window);
	}
}
