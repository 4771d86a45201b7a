package obtator.jutils;

import java.awt.Color;

/**
 * Color arithmetic: scaling, blending, brightness and contrast tests.
 */
public final class ColorUtils {
	/** Brightness difference below which two colors read as the same (W3C suggests 125). */
	private static final double MIN_CONTRAST = 125;
	private static final int SIMILAR_DISTANCE = 60;

	private ColorUtils() {
	}

	/**
	 * Java2D paints translucent colors on every surface the launcher uses.
	 */
	public static boolean isOpacitySupported() {
		return true;
	}

	public static Color withAlpha(Color c, int alpha) {
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), Math.max(0, Math.min(255, alpha)));
	}

	/**
	 * Multiplies each RGB channel by factor, clamped to 0..255; alpha is kept.
	 */
	public static Color scaleColor(Color c, float factor) {
		return new Color(clamp(c.getRed() * factor), clamp(c.getGreen() * factor), clamp(c.getBlue() * factor), c.getAlpha());
	}

	/**
	 * Adds amount to each RGB channel, capped at max.
	 */
	public static Color brighten(Color c, int amount, int max) {
		return new Color(Math.min(c.getRed() + amount, max), Math.min(c.getGreen() + amount, max),
			Math.min(c.getBlue() + amount, max));
	}

	/**
	 * Mixes the two colors half and half.
	 */
	public static Color blend(Color a, Color b) {
		return new Color((a.getRed() + b.getRed()) / 2, (a.getGreen() + b.getGreen()) / 2, (a.getBlue() + b.getBlue()) / 2,
			(a.getAlpha() + b.getAlpha()) / 2);
	}

	/**
	 * Perceived brightness (0..255) of an {r, g, b, ...} pixel.
	 */
	public static double brightness(int[] rgb) {
		return 0.299 * rgb[0] + 0.587 * rgb[1] + 0.114 * rgb[2];
	}

	private static double brightness(Color c) {
		return brightness(new int[] { c.getRed(), c.getGreen(), c.getBlue() });
	}

	public static boolean sameColor(Color a, Color b, boolean compareAlpha) {
		if (a == null || b == null) {
			return a == b;
		}
		return a.getRGB() == b.getRGB() || !compareAlpha && (a.getRGB() & 0xFFFFFF) == (b.getRGB() & 0xFFFFFF);
	}

	public static boolean isSimilar(Color a, Color b) {
		if (a == null || b == null) {
			return false;
		}
		return Math.abs(a.getRed() - b.getRed()) + Math.abs(a.getGreen() - b.getGreen())
			+ Math.abs(a.getBlue() - b.getBlue()) < SIMILAR_DISTANCE;
	}

	public static boolean hasEnoughContrast(Color background, Color foreground) {
		return Math.abs(brightness(background) - brightness(foreground)) >= MIN_CONTRAST;
	}

	/**
	 * Black for a light color, white for a dark one.
	 */
	public static Color getContrastingColor(Color c) {
		return brightness(c) > 127 ? Color.BLACK : Color.WHITE;
	}

	private static int clamp(float v) {
		return Math.max(0, Math.min(255, Math.round(v)));
	}
}
