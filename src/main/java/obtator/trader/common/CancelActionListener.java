package obtator.trader.common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

/**
 * The cancel (Escape) action of a root pane, passed on to a listener.
 */
class CancelActionListener extends AbstractAction {
	private final ActionListener listener;

	CancelActionListener(final ActionListener listener) {
		this.listener = listener;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		listener.actionPerformed(e);
	}
}
