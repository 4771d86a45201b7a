package obtator.jtscomponents.plaf;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * Text and background painting shared by the launcher's UIs.
 */
public final class MnemonicTextRenderer {
	private static final int ARC = 8;

	private MnemonicTextRenderer() {
	}

	public static void drawString(Graphics g, String text, int x, int y) {
		if (text != null) {
			g.drawString(text, x, y);
		}
	}

	public static void drawText(Graphics g, String text, int x, int y) {
		drawString(g, text, x, y);
	}

	/**
	 * Draws text with the character at underlinedIndex underlined; a negative index underlines
	 * nothing.
	 */
	public static void drawStringUnderlineCharAt(Graphics g, String text, int underlinedIndex, int x, int y) {
		if (text != null) {
			BasicGraphicsUtils.drawStringUnderlineCharAt(g, text, underlinedIndex, x, y);
		}
	}

	/**
	 * Fills with the current paint, corners rounded like RoundedBorder's fixed radius.
	 */
	public static void fillBackground(Graphics g, int x, int y, int width, int height) {
		fillRoundRect(g, x, y, width, height, ARC);
	}

	public static void drawOutline(Graphics g, int x, int y, int width, int height) {
		Graphics2D g2 = (Graphics2D) g;
		Object old = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.drawRoundRect(x, y, width - 1, height - 1, ARC, ARC);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, old);
	}

	/**
	 * Antialiased round rectangle; arc is the corner diameter.
	 */
	public static void fillRoundRect(Graphics g, int x, int y, int width, int height, int arc) {
		Graphics2D g2 = (Graphics2D) g;
		Object old = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.fillRoundRect(x, y, width, height, arc, arc);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, old);
	}

	/**
	 * Fills with the current paint; a corner diameter no larger than the height gives round ends.
	 */
	public static void paintRoundedBackground(Graphics g, int x, int y, int width, int height, int fontSize) {
		fillRoundRect(g, x, y, width, height, Math.min(fontSize, height));
	}
}
