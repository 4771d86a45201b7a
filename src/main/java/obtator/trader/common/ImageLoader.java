package obtator.trader.common;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Loads the images of icons by name.
 */
public interface ImageLoader {
  /** The loader asked for alpha masks instead of this one, or null. */
  ImageLoader getFallback();

  /** True when the images scale themselves, so no dimmed or sized variants are rendered. */
  boolean isScalable();

  Image loadImage(String name);

  ImageIcon loadIcon(String name);

  /** The alpha mask image, or null when there is none. */
  Image loadAlpha(String name, boolean hardAlpha);
}
