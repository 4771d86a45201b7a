/*
 * Restyles its owner's message and details text panes whenever the look and feel changes, so both
 * follow the new theme.
 */
package obtator.jclient;

import javax.swing.JPanel;
import javax.swing.JTextPane;

import obtator.jtscomponents.plaf.LookAndFeelStyler;

class OwnerAwarePanel extends JPanel {
	final ApplicationContext owner;

	OwnerAwarePanel(ApplicationContext app) {
		super();
		this.owner = app;
	}

	@Override
	public void updateUI() {
		super.updateUI();
		// the JPanel constructor calls this before the owner is assigned
		if (this.owner == null)
			return;
		// With a non-null guard, the message pane gets HTML styling and the details pane gets
		// plain text-pane styling, each only when it is present.
		String s = ApplicationContext.getGuard();
		JTextPane textPane = ApplicationContext.getMessagePane(this.owner);
		if (s != null) {
			if (textPane != null)
				LookAndFeelStyler.styleHtmlPane(ApplicationContext.getMessagePane(this.owner));
			textPane = ApplicationContext.getDetailsPane(this.owner);
		}
		if (s != null) {
			if (textPane == null)
				return;
			textPane = ApplicationContext.getDetailsPane(this.owner);
		}
		LookAndFeelStyler.styleTextPane(textPane, false);
	}
}
