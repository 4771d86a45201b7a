package obtator.jtscomponents.plaf;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JEditorPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;

/**
 * Gives text and HTML panes the look and feel's font and text colors.
 */
public final class LookAndFeelStyler {
	private LookAndFeelStyler() {
	}

	public static String toHex(Color color) {
		return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
	}

	/**
	 * HTML panes follow the component's font and foreground; links get the primary text color.
	 */
	public static void style(JTextPane pane) {
		styleTextPane(pane, pane.isOpaque());
		Document doc = pane.getDocument();
		Color link = UIManager.getColor("ModernprimaryText.foreground");
		if (doc instanceof HTMLDocument && link != null) {
			((HTMLDocument) doc).getStyleSheet().addRule("a { color: " + toHex(link) + "; }");
		}
	}

	public static void styleHtmlPane(JTextPane pane) {
		style(pane);
	}

	public static void apply(JTextPane pane) {
		style(pane);
	}

	public static void applyLinkStyle(JTextPane pane) {
		style(pane);
		Document doc = pane.getDocument();
		if (doc instanceof HTMLDocument) {
			((HTMLDocument) doc).getStyleSheet().addRule("a { text-decoration: none; }");
		}
	}

	public static void styleTextPane(JTextPane pane, boolean opaque) {
		pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		Font font = UIManager.getFont("Label.font");
		if (font != null) {
			pane.setFont(font);
		}
		Color fg = UIManager.getColor("ModernLaucherText.foreground");
		if (fg != null) {
			pane.setForeground(fg);
		}
		pane.setOpaque(opaque);
	}
}
