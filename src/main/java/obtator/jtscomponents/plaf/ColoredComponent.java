package obtator.jtscomponents.plaf;

import java.awt.Color;

/**
 * A component that shows a background color while not opaque.
 */
public interface ColoredComponent {
	Color getBackgroundColor();
}
