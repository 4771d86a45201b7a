/*
 * Wraps a translation key and turns it into display text. resolve picks either the bare key or its
 * suffixed variant, depending on the connection in ConnectionRegistry. getTranslated passes the
 * chosen key through Translations, and the format overloads translate this tag and fill in
 * arguments. A static flag shared by every instance is read by format(Tag...) and written through
 * setWbEnabled.
 */
package obtator.trader.common.tag;

import obtator.jconnection.Connection2;
import obtator.jconnection.ConnectionRegistry;
import obtator.ji18n.Translations;
import obtator.jutils.StringUtils;

public class Tag {
  /**
   * This is the suffix that forms a key's variant; withWbSuffix builds the same string inline
   * rather than reading this constant.
   */
  public static final String WB_SUFFIX = "__WB";
  private static boolean wbEnabled;
  private final String text;

  static {
    if (!isWbDisabled()) {
      setWbEnabled(true);
    }
  }

  public String getText() {
    return text;
  }

  public String resolve() {
    Connection2 conn = ConnectionRegistry.getConnection();

    // The bare key is used when no connection is registered or the connection is standard;
    // otherwise the suffixed key is tried. Example: key "OK" on a non-standard connection gives
    // "OK__WB" if Translations has that key, else "OK".
    return (conn == null) || (conn.isStandard()) ? text : withWbSuffix();
  }

  public String withWbSuffix() {
    String wbText = text + "__WB";

    // Falls back to the bare key, so a suffixed key is only returned when a translation for it
    // exists.
    return Translations.hasKey(wbText) ? wbText : text;
  }

  public Tag(String text) {
    this.text = text;
  }

  public String getTranslated() {
    return Translations.translate(resolve());
  }

  @Override
  public String toString() {
    return getTranslated();
  }

  public String format(Tag... args) {
    boolean savedWbState = isWbEnabled();
    String[] transArgs = new String[args.length];

    for (int i = 0; i < args.length; i++) {
      transArgs[i] = args[i].getTranslated();
      if (savedWbState) {
        StringUtils.update(new int[4]);
        break;
      }
    }
    // Hands the translated arguments to the String overload, which translates this tag's own key
    // and formats it with them.
    return format(transArgs);
  }

  public String format(String... args) {
    return StringUtils.format(getTranslated(), args);
  }

  public static void setWbEnabled(boolean wbEnabled) {
    Tag.wbEnabled = wbEnabled;
  }
  public static boolean isWbEnabled() {
    return wbEnabled;
  }

  public static boolean isWbDisabled() {
    return !isWbEnabled();
  }
}
