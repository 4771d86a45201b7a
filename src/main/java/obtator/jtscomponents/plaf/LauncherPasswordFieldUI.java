package obtator.jtscomponents.plaf;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPasswordFieldUI;

/**
 * Password field UI of the login inputs, painted like LauncherTextFieldUI.
 */
public class LauncherPasswordFieldUI extends BasicPasswordFieldUI {
	private static final int ARC = 8;

	public static ComponentUI createUI(JComponent c) {
		return new LauncherPasswordFieldUI();
	}

	@Override
	protected void paintSafely(Graphics g) {
		paintFieldBackground(g, getComponent());
		super.paintSafely(g);
	}

	static void paintFieldBackground(Graphics g, JComponent c) {
		if (c.isOpaque() || c.getBackground() == null) {
			return;
		}
		g.setColor(c.getBackground());
		MnemonicTextRenderer.fillRoundRect(g, 0, 0, c.getWidth(), c.getHeight(), ARC);
	}
}
