package obtator.jtscomponents.plaf;

import java.awt.Color;

/**
 * The colors of the current theme that panels paint with.
 */
public interface ColorScheme {
	Color getForeground();

	Color getBackgroundColor();

	Color getRowColor();

	Color getAltRowColor();
}
