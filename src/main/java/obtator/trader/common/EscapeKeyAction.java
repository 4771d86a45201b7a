package obtator.trader.common;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * Escape closes the window: it gets a window-closing event, as if its close box was pressed.
 */
class EscapeKeyAction implements ActionListener {
	private final RootPaneContainer container;

	EscapeKeyAction(final RootPaneContainer container) {
		this.container = container;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final Window window = container instanceof Window ? (Window) container
				: SwingUtilities.getWindowAncestor(container.getRootPane());
		if (window != null) {
			window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
		}
	}
}
