package obtator.feature.welcome;

import javax.swing.ImageIcon;

import obtator.feature.welcome.ads.AdImagePayload;

/**
 * The cached ad: its locator record, the payload it came from and the image file in the cache
 * directory.
 */
public interface AdCacheEntry {

  String getImage();

  String getToolId();

  long getLastShowTime();

  long getExpirationTime();

  String getAdId();

  String getImagePath();

  String getTarget();

  String getTargetAlt();

  ImageIcon getIcon();

  void refresh();

  void applyPayload(AdImagePayload payload);

  boolean isActive();

  AdImagePayload toPayload();
}
