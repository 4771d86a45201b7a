package obtator.jtscomponents.plaf;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextFieldUI;

/**
 * Text field UI of the login inputs: the field is not opaque, so its background (red while the
 * input is invalid) is painted here as a rounded box under the text.
 */
public class LauncherTextFieldUI extends BasicTextFieldUI {
	public static ComponentUI createUI(JComponent c) {
		return new LauncherTextFieldUI();
	}

	@Override
	protected void paintSafely(Graphics g) {
		LauncherPasswordFieldUI.paintFieldBackground(g, getComponent());
		super.paintSafely(g);
	}
}
