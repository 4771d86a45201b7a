package obtator.jutils;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Flashes a field: its background steps through the given colors over the given time and then
 * returns to the color it had.
 */
public class FieldHighlighter {
	private final Timer timer;
	private int step = 0;

	public FieldHighlighter(JComponent field, Color[] colors, int durationMs, int steps) {
		Color original = field.getBackground();
		timer = new Timer(Math.max(1, durationMs / steps), null);
		timer.addActionListener(e -> {
			if (step < colors.length) {
				field.setBackground(colors[step++]);
			} else {
				field.setBackground(original);
				timer.stop();
			}
		});
		timer.start();
	}

	/**
	 * steps colors going evenly from one color to the other, both included.
	 */
	public static Color[] createGradient(Color from, Color to, int steps) {
		Color[] colors = new Color[steps];
		for (int i = 0; i < steps; i++) {
			float f = steps == 1 ? 0 : (float) i / (steps - 1);
			colors[i] = new Color(mix(from.getRed(), to.getRed(), f), mix(from.getGreen(), to.getGreen(), f),
				mix(from.getBlue(), to.getBlue(), f));
		}
		return colors;
	}

	private static int mix(int a, int b, float f) {
		return Math.round(a + (b - a) * f);
	}
}
