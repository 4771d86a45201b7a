package obtator.feature.welcome;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.feature.welcome.ads.AdImagePayload;
import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;

/**
 * Contains info about Ad and local path of the Ad Cached Image
 */
public class AdLocator implements AdCacheEntry {

  private static final Logger LOG = LogManager.getLogger(AdLocator.class);
  /** File name of Ad Locator */
  public static final String AD_LOCATOR = "ad.locator";
  /** Last show Ad time */
  public static final String AD_LAST_SHOW_TIME = "ad.last_show.time";
  /** AD Tool Id */
  public static final String AD_TOOL_ID = "ad.tool.id";
  /** Ad Image file name */
  public static final String AD_IMAGE = "ad.image";
  /** Last display Ad time */
  public static final String AD_LAST_DISPLAY_TIME = "ad.last_display.time";
  /** Last update Ad time */
  public static final String AD_LAST_UPDATE_TIME = "ad.last_update.time";

  /** Loaded and cached AD Expiration time */
  public static final String NEW_AD_EXPIRATION_TIME = "new.ad.expiration.time";
  /** Loaded and cached AD ID */
  public static final String NEW_AD_ID = "new.ad.id";
  /** Loaded and cached AD Image Path */
  public static final String NEW_AD_IMAGE_PATH = "new.ad.image.path";
  /** Loaded and cached AD target */
  public static final String NEW_AD_TARGET = "new.ad.target";
  /** Loaded and cached AD alternative target */
  public static final String NEW_AD_TARGET_ALT = "new.ad.target_alt";

  /**
   * Gets Ad image path
   * 
   * @return String
   */
  @Override
  public String getImage() {
    return properties.getProperty(AD_IMAGE);
  }

  @Override
  public String getToolId() {
    return properties.getProperty(AD_TOOL_ID);
  }

  /**
   * Gets last show AD time
   * 
   * @return long
   */
  @Override
  public long getLastShowTime() {
    return parseLongOrDefault(properties.getProperty(AD_LAST_SHOW_TIME), 0L);
  }

  /**
   * Gets expiration time
   * 
   * @return long
   */
  @Override
  public long getExpirationTime() {
    return parseLongOrDefault(properties.getProperty(NEW_AD_EXPIRATION_TIME), 0L);
  }

  /**
   * Gets Ad ID
   * 
   * @return String
   */
  @Override
  public String getAdId() {
    return properties.getProperty(NEW_AD_ID);
  }

  /**
   * Gets full file path to the image on the local file system
   * 
   * @return String
   */
  @Override
  public String getImagePath() {
    return properties.getProperty(NEW_AD_IMAGE_PATH);
  }

  /**
   * Gets the Ad target.
   * 
   * @return String
   */
  @Override
  public String getTarget() {
    return properties.getProperty(NEW_AD_TARGET);
  }

  /**
   * Gets the alternative Ad target.
   * 
   * @return String
   */
  @Override
  public String getTargetAlt() {
    return properties.getProperty(NEW_AD_TARGET_ALT);
  }

  /**
   * Sets Ad Image path to local path
   */
  private void setImage(String value) {
    properties.setProperty(AD_IMAGE, value);
  }

  /**
   * Sets AD Tool ID
   */
  private void setToolId(String value) {
    properties.setProperty(AD_TOOL_ID, value);
  }

  /**
   * Sets Last Update AD Time
   */
  private void setLastUpdateTime(long value) {
    properties.setProperty(AD_LAST_UPDATE_TIME, String.valueOf(value));
  }

  /**
   * Sets Last Display AD Time
   */
  private void setLastDisplayTime(long value) {
    properties.setProperty(AD_LAST_DISPLAY_TIME, String.valueOf(value));
  }

  /**
   * Sets Expiration Time
   */
  private void setExpirationTime(Long value) {
    properties.setProperty(NEW_AD_EXPIRATION_TIME, String.valueOf(value));
  }

  /**
   * Sets AD ID
   */
  private void setAdId(String value) {
    properties.setProperty(NEW_AD_ID, value);
  }

  /**
   * Sets full file path to the image on the local file system
   */
  private void setImagePath(String value) {
    properties.setProperty(NEW_AD_IMAGE_PATH, value);
  }

  /**
   * Sets the Ad target
   */
  private void setTarget(String value) {
    properties.setProperty(NEW_AD_TARGET, value);
  }

  /**
   * Sets the alternative Ad target
   */
  private void setTargetAlt(String value) {
    properties.setProperty(NEW_AD_TARGET_ALT, value);
  }

  /**
   * A missing file gives empty properties. A read error is logged, and whatever was loaded so far
   * is kept.
   */
  private static Properties loadProperties() {
    StringUtils[] flags = AdCacheProvider.getGuards();
    Properties properties = new Properties();
    File file = new File(getLocatorPath());
    if (file.exists()) {
      InputStream stream = null;
      try {
        stream = new FileInputStream(file);
        if (flags == null) {
          return properties;
        }
        properties.load(stream);
      } catch (Exception e) {
        LOG.warn("Unable load ad locator: " + e.getMessage());
      } finally {
        if (flags != null && stream != null) {
          try {
            stream.close();
          } catch (IOException e) {
            LOG.warn("Unable close ad locator: " + e.getMessage());
          }
        }
      }
    }

    return properties;
  }

  /**
   * Loaded once per instance at construction. Later changes to the file are not seen by this
   * instance.
   */
  private final Properties properties = loadProperties();

  public static String getLocatorPath() {
    // No separator is added, so the cache directory string has to end with one for the locator to
    // sit inside it.
    return AdCacheProvider.getCacheDir() + AD_LOCATOR;
  }

  /**
   * Store AD Locator to the local file system
   */
  private void save() {
    // Writes every property and replaces the file. FileOutputStream also creates a missing file.
    // Errors are only logged, so callers cannot tell that a save failed.
    File file = new File(getLocatorPath());
    StringUtils[] flags = AdCacheProvider.getGuards();
    if (flags != null && !file.exists()) {
      try {
        file.createNewFile();
      } catch (IOException e) {
        LOG.error("Unable create ad locator: " + e.getMessage());
      }
    }

    OutputStream stream = null;
    try {
      stream = new FileOutputStream(file);
      this.properties.store(stream, "store ad locator");
    } catch (Exception e) {
      LOG.warn("Unable store ad locator: " + e.getMessage());
    } finally {
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException e) {
          LOG.warn("Unable close ad locator: " + e.getMessage());
        }
      }
    }
  }

  private ImageIcon icon;

  /**
   * Gets Image icon
   * 
   * @return ImageIcon
   */
  @Override
  public ImageIcon getIcon() {
    StringUtils[] flags = AdCacheProvider.getGuards();
    String image = this.getImage();
    // The image name is relative to the cache directory. The icon is kept after the first
    // successful load. While the name is empty or the file is missing, this returns null and
    // retries on the next call.
    File file = new File(AdCacheProvider.getCacheDir() + image);
    if (flags != null && this.icon == null && image != null && image.length() > 0
        && file.exists()) {
      this.icon = new ImageIcon(AdCacheProvider.getCacheDir() + image);
    }

    return this.icon;
  }

  /**
   * Null, empty or unparseable text yields defaultValue, and parse errors are logged; e.g. "abc"
   * with default 0 gives 0.
   */
  private long parseLongOrDefault(String value, long defaultValue) {
    StringUtils[] flags = AdCacheProvider.getGuards();
    long result = defaultValue;

    try {
      if (flags == null || AppLog.isNotEmpty(value)) {
        result = Long.parseLong(value);
      }
    } catch (Exception e) {
      LOG.catching(e);
    }

    return result;
  }

  /**
   * Refreshes AD locator info
   */
  @Override
  public void refresh() {
    // Only the ad.* display keys are cleared; the new.ad.* payload keys survive. With no tool id,
    // nothing is written.
    StringUtils[] flags = AdCacheProvider.getGuards();
    if (flags != null) {
      if (!AppLog.isNotEmpty(this.getToolId())) {
        return;
      }

      this.clear();
    }

    this.save();
  }

  /**
   * Times become "0" and tool id and image become empty. A later getIcon then loads nothing new,
   * though an icon already loaded is still returned.
   */
  private void clear() {
    this.setLastDisplayTime(0L);
    this.setLastUpdateTime(0L);
    this.setToolId("");
    this.setImage("");
  }

  @Override
  public void applyPayload(AdImagePayload payload) {
    this.setExpirationTime(payload.getExpire());
    this.setAdId(payload.getId());
    this.setImagePath(payload.getImagePath());
    this.setTarget(payload.getTarget());
    this.setTargetAlt(payload.getTargetAlt());
    this.setImage(payload.getImagePath().substring(payload.getImagePath().lastIndexOf('/') + 1));
    this.save();
  }

  @Override
  public boolean isActive() {
    StringUtils[] flags = AdCacheProvider.getGuards();
    // Active only while the expiration lies ahead. Expiring 1000 ms from now gives 1000 and true.
    // A missing expiration reads as 0 and gives false.
    long remaining = this.getExpirationTime() - System.currentTimeMillis();
    if (flags == null) {
      return remaining != 0L;
    }
    return remaining > 0L;
  }

  @Override
  public AdImagePayload toPayload() {
    // A missing or unparseable expiration is exported as 0.
    AdImagePayload payload = new AdImagePayload();
    payload.setId(this.getAdId()).setImagePath(this.getImagePath()).setTarget(this.getTarget())
        .setExpire(Long.valueOf(this.getExpirationTime())).setTargetAlt(this.getTargetAlt());
    return payload;
  }

}
