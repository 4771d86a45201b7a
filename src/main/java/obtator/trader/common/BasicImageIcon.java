package obtator.trader.common;

/**
 * Kinds of icon images.
 */
public final class BasicImageIcon {
  public enum ImageType {
    DEFAULT,
    /** Several frames: drawn from the loader's icon, never redrawn into one frame. */
    ANIMATED
  }

  private BasicImageIcon() {
  }
}
