package obtator.trader.common;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads images/&lt;name&gt;.png (or the name as given when it has an extension) from the class path.
 */
public class DefaultImageLoader implements ImageLoader {
  private static final Logger LOG = LogManager.getLogger(DefaultImageLoader.class);
  private final boolean scalable;

  public DefaultImageLoader(boolean scalable) {
    this.scalable = scalable;
  }

  @Override
  public ImageLoader getFallback() {
    return null;
  }

  @Override
  public boolean isScalable() {
    return scalable;
  }

  @Override
  public Image loadImage(String name) {
    URL url = find(name);
    if (url == null) {
      LOG.warn("image not found: {}", name);
      return null;
    }
    return read(url);
  }

  @Override
  public ImageIcon loadIcon(String name) {
    URL url = find(name);
    return url == null ? null : new ImageIcon(url);
  }

  @Override
  public Image loadAlpha(String name, boolean hardAlpha) {
    URL url = find(name);
    BufferedImage mask = url == null ? null : read(url);
    if (mask == null || !hardAlpha) {
      return mask;
    }
    // hard alpha: every grey level becomes black or white
    BufferedImage hard = new BufferedImage(mask.getWidth(), mask.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
    for (int x = 0; x < mask.getWidth(); x++) {
      for (int y = 0; y < mask.getHeight(); y++) {
        hard.setRGB(x, y, (mask.getRGB(x, y) & 0xFF) > 127 ? 0xFFFFFFFF : 0xFF000000);
      }
    }
    return hard;
  }

  private static URL find(String name) {
    String file = name.indexOf('.') < 0 ? name + ".png" : name;
    return DefaultImageLoader.class.getClassLoader().getResource(TraderIcon.IMAGE_DIR + file);
  }

  private static BufferedImage read(URL url) {
    try {
      return ImageIO.read(url);
    } catch (IOException e) {
      LOG.warn("cannot read image {}: {}", url, e.toString());
      return null;
    }
  }
}
