package obtator.trader.common;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

/**
 * Waits until an image is fully loaded, so its size can be read and it can be drawn whole.
 */
class ImageTracker {
  private final MediaTracker tracker = new MediaTracker(new JLabel());

  void track(Image image) {
    if (image == null || image instanceof BufferedImage) {
      return;
    }
    synchronized (tracker) {
      tracker.addImage(image, 0);
      try {
        tracker.waitForID(0);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      } finally {
        tracker.removeImage(image);
      }
    }
  }
}
