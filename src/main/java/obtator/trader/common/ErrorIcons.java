package obtator.trader.common;

import trader.common.IconSet;

/**
 * The shared icons and images, each read by name from images/ on the class path.
 */
public final class ErrorIcons {
  /** No icon: actions built without one show text only. */
  public static final TraderIcon DEFAULT = new TraderIcon((String) null);
  public static final TraderIcon ERROR = new TraderIcon("error");
  public static final TraderIcon WARNING = new TraderIcon("warning");
  public static final TraderIcon INFO = new TraderIcon("info");
  public static final TraderIcon FRAME_ICON = new TraderIcon("frame_icon");
  public static final TraderIcon LAUNCHER_LIGHT = new TraderIcon("launcher_light");
  public static final TraderIcon LAUNCHER_DARK = new TraderIcon("launcher_dark");
  public static final TraderIcon SPLASH_LOGO = new TraderIcon("splash_logo");
  public static final TraderIcon DEFAULT_SPLASH = new TraderIcon("splash_default");
  public static final TraderIcon WHITE_LABEL_SPLASH = new TraderIcon("splash_white_label");
  public static final TraderIcon DIALOG_SPLASH = new TraderIcon("splash_dialog");
  public static final TraderIcon LYNX_SPLASH = new TraderIcon("splash_lynx");
  public static final TraderIcon UNRESTRICTED_SPLASH = new TraderIcon("splash_unrestricted");
  public static final TraderIcon UNRESTRICTED_WHITE_LABEL_SPLASH = new TraderIcon("splash_unrestricted_white_label");
  public static final TraderIcon LOGIN_TEXT = new TraderIcon("login_text");
  public static final TraderIcon LOGIN_WHITE_LABEL_TEXT = new TraderIcon("login_text_white_label");
  public static final TraderIcon LOGIN_SCALED_TEXT = new TraderIcon("login_text");
  public static final IconSet ITEM_BUTTON_ICONS = new IconSet(new TraderIcon("item_remove"),
      new TraderIcon("item_remove_hover"), new TraderIcon("item_remove_pressed"));

  private ErrorIcons() {
  }
}
