package obtator.jtscomponents.plaf.modern;

import javax.swing.JComponent;

/**
 * Focus effect of a modern button: repaints it so the UI can draw the focused state.
 */
class RepaintOnFocusListener implements Runnable {
	final AbstractModernRoundedButtonUI ui;
	final JComponent button;

	RepaintOnFocusListener(AbstractModernRoundedButtonUI ui, JComponent button) {
		this.ui = ui;
		this.button = button;
	}

	@Override
	public void run() {
		button.repaint();
	}
}
