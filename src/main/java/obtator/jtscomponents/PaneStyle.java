package obtator.jtscomponents;

import java.awt.Color;
import java.awt.Image;

/**
 * What an ImageRootPane paints: the stretched image, or without one the color.
 */
class PaneStyle {
    Image image;
    Color color;

    PaneStyle(Image image, Color color) {
        this.image = image;
        this.color = color;
    }
}
