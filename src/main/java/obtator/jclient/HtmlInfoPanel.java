/*
 * Shows an HTML message next to an info icon, with an action button above the text, stacked
 * vertically under a caller-supplied component. The HTML pane gets a callback and a hyperlink
 * listener bound to this panel. It is styled when built and again on every look-and-feel change
 * through updateUI.
 */
package obtator.jclient;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.Border;

import obtator.jtscomponents.ActionButton;
import obtator.jtscomponents.html.HtmlPaneFactory;
import obtator.jtscomponents.plaf.LookAndFeelStyler;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.ErrorIcons;

public class HtmlInfoPanel extends JPanel {
	private JTextPane htmlPane;
	private ActionButton actionBar;

	public HtmlInfoPanel(String msg, Border border, JComponent comp) {
		this.buildLayout(msg, border, comp);
	}

	@Override
	public void updateUI() {
		String s = ApplicationContext.getGuard();
		super.updateUI();
		JTextPane jTextPane = this.htmlPane;
		if (s != null) {
			// JPanel's constructor calls updateUI before buildLayout has created the pane, so a
			// null pane is skipped.
			if (jTextPane == null)
				return;
			jTextPane = this.htmlPane;
		}
		LookAndFeelStyler.styleHtmlPane(jTextPane);
	}

	private void buildLayout(String body, Border border, JComponent comp) {
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 5));
		JLabel infoIcon = new JLabel(ErrorIcons.INFO.getIcon());
		infoIcon.setBorder(border);
		this.htmlPane = HtmlPaneFactory.getInstance().createPane(body, new HtmlPaneCallback(this));
		HyperlinkActivationListener linkListener = new HyperlinkActivationListener(this);
		this.htmlPane.addHyperlinkListener(linkListener);
		LookAndFeelStyler.styleHtmlPane(this.htmlPane);
		// The action button sits at the east of a strip on top, and the HTML text fills the centre
		// below it.
		this.actionBar = new LauncherIconButton(new HideAndPackAction(this));
		JPanel headerPanel = new JPanel(new BorderLayout());
		JPanel panel = ComponentFactory.createBorderPanel(this.actionBar, "East");
		panel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		headerPanel.add(panel, "North");
		this.htmlPane.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		headerPanel.add(this.htmlPane, "Center");
		JPanel jPanel2 = new JPanel();
		jPanel2.setLayout(new BoxLayout(jPanel2, BoxLayout.X_AXIS));
		jPanel2.add(infoIcon);
		jPanel2.add(headerPanel);
		// BoxLayout ignores the string constraint, so comp is placed by adding order alone, above
		// the icon-and-text row.
		this.add(comp, "Before");
		this.add(jPanel2);
	}
}
