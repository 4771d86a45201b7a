package obtator.jtscomponents.plaf;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import obtator.jtscomponents.plaf.modern.LauncherModernRoundedButtonUI;
import obtator.jtscomponents.plaf.modern.ModernUIUtils;

/**
 * The rounded button UI as the login window installs it on its icon buttons.
 */
public class LauncherRoundedButtonUI extends LauncherModernRoundedButtonUI {
	public static ComponentUI createUI(JComponent c) {
		return new LauncherRoundedButtonUI();
	}

	/**
	 * Sets the button's style keys (icon only, or the default rounded style) and its border.
	 */
	public static void installRoundedStyle(AbstractButton button, boolean iconOnly) {
		button.putClientProperty(ModernUIUtils.BUTTON_STYLE_CLIENT_PROPERTY,
			iconOnly ? ModernUIUtils.ButtonStyle.ICON_ONLY : ModernUIUtils.ButtonStyle.DEFAULT);
		ModernUIUtils.installBorder(button);
	}
}
