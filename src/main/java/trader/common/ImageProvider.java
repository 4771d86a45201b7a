package trader.common;

import java.awt.Image;

/**
 * Source of an image, whole or scaled to a width.
 */
public interface ImageProvider {

    Image getImage();

    Image getScaledImage(int imgSize);
}
