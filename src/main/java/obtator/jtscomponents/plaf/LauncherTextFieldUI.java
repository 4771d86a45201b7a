package obtator.jtscomponents.plaf;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextFieldUI;

/**
 * Text field UI of the login inputs: the field is not opaque, so its background (red while the
 * input is invalid) is painted here as a rounded box under the text. A press on a field that accepts a
 * remembered entry asks it (refreshUi) for its choices.
 */
public class LauncherTextFieldUI extends BasicTextFieldUI {
	private final MouseAdapter entryRequest = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent e) {
			if (getComponent() instanceof AcceptingTextInput && ((AcceptingTextInput) getComponent()).isAccepting()) {
				((AcceptingTextInput) getComponent()).refreshUi();
			}
		}
	};

	public static ComponentUI createUI(JComponent c) {
		return new LauncherTextFieldUI();
	}

	@Override
	protected void installListeners() {
		super.installListeners();
		getComponent().addMouseListener(entryRequest);
	}

	@Override
	protected void uninstallListeners() {
		getComponent().removeMouseListener(entryRequest);
		super.uninstallListeners();
	}

	@Override
	protected void paintSafely(Graphics g) {
		LauncherPasswordFieldUI.paintFieldBackground(g, getComponent());
		super.paintSafely(g);
	}
}
