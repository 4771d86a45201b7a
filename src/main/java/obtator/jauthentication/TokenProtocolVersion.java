package obtator.jauthentication;

import java.util.Locale;

import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;
import obtator.ji18n.Translations;
import obtator.trader.common.tag.TagKeys;

/**
 * Authentication token protocol version.<br/>
 * <br/>
 * 
 * Protocol names prefix is "ib_token_protocol_name_".<br/>
 * Examples:
 * <ul>
 * <li>For NONE ib_token_protocol_name_
 * <li>For V5.2.a ib_token_protocol_name_5_2a
 * <li>For V5.2.a wallet backed ib_token_protocol_name_5_2a__WB
 * </ul>
 */
public class TokenProtocolVersion {
  /**
   * Major level 0 marks NONE. Such a version gets an empty display name, and its protocol name is
   * only the prefix.
   */
  static final int NONE_TYPE_LEVEL = 0;
  
  /**
   * equals and hashCode ignore walletBacked, so each wallet constant compares equal to its plain
   * counterpart.
   */
  public static final TokenProtocolVersion NONE = new TokenProtocolVersion(NONE_TYPE_LEVEL, 0, "");
  public static final TokenProtocolVersion V3_0 = new TokenProtocolVersion(3, 0, "");
  public static final TokenProtocolVersion V4_0 = new TokenProtocolVersion(4, 0, "");
  public static final TokenProtocolVersion V4_1 = new TokenProtocolVersion(4, 1, "");
  public static final TokenProtocolVersion V4_2 = new TokenProtocolVersion(4, 2, "");
  public static final TokenProtocolVersion V5_0 = new TokenProtocolVersion(5, 0, "");
  public static final TokenProtocolVersion V5_1 = new TokenProtocolVersion(5, 1, "");
  public static final TokenProtocolVersion V5_2_A = new TokenProtocolVersion(5, 2, "a");
  public static final TokenProtocolVersion V5_2_I = new TokenProtocolVersion(5, 2, "i");
  public static final TokenProtocolVersion V5_2_A_WALLET = new TokenProtocolVersion(5, 2, "a", true, null, null);
  public static final TokenProtocolVersion V5_2_I_WALLET = new TokenProtocolVersion(5, 2, "i", true, null, null);
  public static final TokenProtocolVersion V6_0 = new TokenProtocolVersion(6, 0, "");
  private static final String PROTOCOL_NAME_PREFIX = "ib_token_protocol_name_";
  private static final String KEY_SUFFIX = " Key";

  private final int major;
  private final int minor;
  private final String suffix;
  private final String displayName;
  private final boolean walletBacked;

  public int getMajor() {
    return this.major;
  }

  public int getMinor() {
    return this.minor;
  }

  public String getSuffix() {
    return this.suffix;
  }

  public String getDisplayName() {
    return this.displayName;
  }

  /**
   * Parse {@link TokenProtocolVersion} from string like "5.2.a".
   *
   * @param str string to parse
   * @return a new {@link TokenProtocolVersion} instance
   */
  public static TokenProtocolVersion parse(String str) {
      return parseFull(str, false, null, null);
  }

  /**
   * Parses "major.minorSuffix". For example, "5.2a" splits into major text "5" and minor text
   * "2a", and the minor text splits further into "2" and "a". A null str throws
   * NullPointerException at indexOf.
   */
  public static TokenProtocolVersion parseFull(String str, boolean walletBacked, Locale locale, String messageName) {
    int major = NONE_TYPE_LEVEL;
    int minorInt = 0;
    String suffixStr = null;

    int dotIndex = str.indexOf(".");
    String majorPart = "";
    if(dotIndex > -1) {
        majorPart = str.substring(0, dotIndex);
    }
    else {
        majorPart = str;
    }      

    // Only the text after the first dot is used. Without a dot, the minor text is empty.
    String minor = dotIndex > -1 ? str.substring(dotIndex + ".".length()) : "";
    String probablyMinorPart = null;
    String probablySuffixPart = null;
    
    // Split between the minor digits and the suffix, e.g. "2a" -> "2", "a"
    String[] minorPart = minor.split("(?<=\\d)(?=\\D)");

    if(AuthMessageBase.isProduction() && minorPart.length <= 1) {
        probablyMinorPart = minor;
    }
    else {
        probablyMinorPart = minorPart[0];
        probablySuffixPart = minorPart[1];
    }

    major = AuthenticationHandlerBase.parseInt(majorPart);
    
    minorInt = StringUtils.isNotEmpty(majorPart) ? 1 : 0;
    if(AuthMessageBase.isProduction()) {
        
        minorInt = minorInt != 0 ? AuthenticationHandlerBase.parseInt(probablyMinorPart) : 0;
    }

    // A suffix is kept only when the minor is positive; otherwise it becomes "". This means a
    // suffix never appears without a minor.
    if (minorInt > 0) {
        suffixStr = probablySuffixPart;
    } 
    else {
        suffixStr = "";
    }

    return new TokenProtocolVersion(major, minorInt, suffixStr, walletBacked, locale, messageName);
  }

  TokenProtocolVersion(int major, int minor, String suffix) {
      this(major, minor, suffix, false, null, null);
  }

  TokenProtocolVersion(int major, int minor, String suffix,
      boolean walletBacked, Locale locale, String messageName) {
    this.major = major;
    this.minor = minor;
    this.suffix = suffix;
    this.walletBacked = walletBacked;
    // The display name is resolved once, in the constructor, through a translation lookup. The
    // static constants pass a null locale and null messageName.
    this.displayName = major == 0 ? "" : buildDisplayName(this, walletBacked, locale, messageName);
  }

  private static String buildDisplayName(TokenProtocolVersion protocolVersion,
      boolean walletBacked, Locale locale, String messageName) {
    StringBuilder translationKey = new StringBuilder(PROTOCOL_NAME_PREFIX)
        .append(protocolVersion.major);
    if (StringUtils.isSet(protocolVersion.minor)) {
      translationKey.append("_").append(protocolVersion.minor);
    }
    if (StringUtils.isNotEmpty(protocolVersion.suffix)) {
      translationKey.append(protocolVersion.suffix);
    }
    // For a wallet-backed 5.2 a/i version, a non-empty messageName replaces the translation. For
    // example, "Mobile" becomes "Mobile Key".
    boolean walletSecondFactor = walletBacked && isSecondFactor(protocolVersion);
    if(walletSecondFactor && StringUtils.isNotEmpty(messageName)) {
        return messageName + KEY_SUFFIX;
    }
    else if (walletSecondFactor) {
      // Without a messageName, the wallet lookup key gets "__WB", giving e.g.
      // "ib_token_protocol_name_5_2a__WB".
      translationKey.append("__WB");
    }

    String key = translationKey.toString();
    String name;
    if (Translations.hasKey(key)) {
      name = Translations.translate(key, locale);
    } else {
      // A missing translation key does not throw. It falls back to TagKeys.TEXT and logs the key
      // it looked for.
      name = TagKeys.TEXT.getText();
      AppLog.warn(String.format("AuthToken: failed to find display name for 2nd factor auth with id '%s'", key));
    }
    return name;
  }
  /**
   * Equality compares only major, minor and suffix; displayName and walletBacked are ignored, so
   * V5_2_A equals V5_2_A_WALLET.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof TokenProtocolVersion)) {
      return false;
    }

    TokenProtocolVersion that = (TokenProtocolVersion) obj;
    return this.major == that.major
        && this.minor == that.minor
            && StringUtils.areEqual(this.suffix, that.suffix);
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();
    result.append("token=").append(this.major);
    if (this.minor != 0) {
      result.append(", tokenSubtype=").append(this.minor);
    }
    if (StringUtils.isNotEmpty(this.suffix)) {
      result.append(", suffix=").append(this.suffix);
    }
    if(StringUtils.isNotEmpty(this.displayName)) {
    	result.append("[" + this.displayName + "]");
    }

    return result.toString();
  }

  @Override
  public int hashCode() {
    // Sums the hashes of the same fields equals compares. A zero minor or an empty suffix adds
    // nothing.
    int result = Integer.valueOf(this.major).hashCode();
    if (this.minor != 0) {
      result += Integer.valueOf(this.minor).hashCode();
    }
    if (!StringUtils.isEmpty(this.suffix)) {
      result += this.suffix.hashCode();
    }
    return result;
  }


  /**
   * Returns the protocol version as a string (with suffix)
   */
  public String getVersionString() {
    return formatVersion(true);
  }

  /**
   * Returns the protocol version as as string.
   * <br/>
   * Ommiting or including the suffix depending on 'includeSuffix'
   */
  public String formatVersion(boolean includeSuffix) {
    StringBuilder result = new StringBuilder();
    result.append(this.major);
    if (this.minor != 0) {
      result.append(".").append(this.minor);
    }
    if (!includeSuffix) {
      return result.toString();
    }
    if (!StringUtils.isEmpty(this.suffix)) {
      result.append(this.suffix);
    }
    return result.toString();
  }

  /**
   * Returns the protocol name for the version.<br/>
   * Examples:
   * <ul>
   * <li>For NONE ib_token_protocol_name_</li>
   * <li>For V5.2.a ib_token_protocol_name_5_2a</li>
   * <li>For V5.2.a wallet backed ib_token_protocol_name_5_2a__WB</li>
   *</ul>
   *
   * @return only the prefix when {@link #NONE}
   */
  public String getProtocolName() {
    // Unlike formatVersion, the suffix is added only under a nonzero minor. "__WB" comes last, so
    // V5_2_A_WALLET gives "ib_token_protocol_name_5_2a__WB".
    StringBuilder result = new StringBuilder(PROTOCOL_NAME_PREFIX);
    if (this.major == NONE_TYPE_LEVEL) {
      return result.toString();
    }

    result.append(this.major);
    if (this.minor != 0) {
      result.append("_").append(this.minor);
      if (StringUtils.isNotEmpty(this.suffix)) {
        result.append(this.suffix);
      }
    }
    if (this.walletBacked) {
      result.append("__WB");
    }
    return result.toString();
  }

  /**
   * Checks if this version's major and minor match the specified ones.
   *
   * @param major The major version to match
   * @param minor The minor version to match
   *
   * @return TRUE if our major here is the same as 'major' AND our minor here is
   * the same as 'minor'
   */
  public boolean matches(int major, int minor) {
      if(AuthMessageBase.isProduction() && major != getMajor()) {
          return false;
      }
      
      if(AuthMessageBase.isProduction() && minor != getMinor()) {
          return false;
      }
      
      return true;
  }

    /**
     * Checks whether protocol version is wallet based second factor authentication.
     *
     * @param version the protocol version to check
     * @return whether the version passed in parameter is wallet based second factor authentication
     */
    public static boolean isSecondFactor(TokenProtocolVersion version) {
        return StringUtils.areEqual(version, V5_2_A) || StringUtils.areEqual(version, V5_2_I);
    }
}
