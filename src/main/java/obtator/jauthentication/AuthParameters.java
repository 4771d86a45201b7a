/*
 * Holds one set of authentication settings: a token flag bit mask, token type, expiry, a
 * keep-tokens mask, a supported version range and a PIN flag. Setters return this so calls can be
 * chained. parseVersionRange fills minVersion and maxVersion, which supportsVersion and toString
 * then read. toString adds only the parts that are set, using the same bit tests as the has
 * methods.
 */
package obtator.jauthentication;

import java.util.StringTokenizer;

import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;

public class AuthParameters {

   /**
    * Each flag is a single bit combined into flags, and each has method tests one bit with AND;
    * for example, flags 0x5 reports both a soft token and a TWS RO token.
    */
   public static final long FLAG_SOFT_TOKEN             = 0x0000000000000001L;
   public static final long FLAG_PERM_SOFT_TOKEN        = 0x0000000000000002L;
   public static final long FLAG_TWS_RO_TOKEN           = 0x0000000000000004L;
   private static final long FLAG_API_INFO_TOKEN        = 0x0000000000000008L;
   public static final long FLAG_TOUCH_SOFT_TOKEN       = 0x0000000000000010L;
   public static final long FLAG_PIN_TST                = 0x0000000000000020L;

   public static final String RANGE_SEPARATOR = "..";
   private static final String VERSION_RANGE_FORMAT = "%s" + RANGE_SEPARATOR + "%s";

   private String            authParams;
   private long              flags;
   private TokenType         tokenType;
   private long              expiry;
   /**
    * Starts at Long.MAX_VALUE, and toString treats any smaller value as a bit mask to describe.
    */
   private long              keepTokens = Long.MAX_VALUE;
   private int               minVersion;
   private int               maxVersion;
   private boolean           pinRequired;

   public String getAuthParams() {
      return authParams;
   }
   
   /**
    * The PIN TST bit is not checked here, so flags 0x20 on its own returns false.
    */
   public boolean hasAnyToken() {
       return hasSoftToken() || hasPermSoftToken() || hasTwsRoToken() || hasApiInfoToken() || hasTouchSoftToken();
   }

   public long getFlags() {
      return flags;
   }

   public TokenType getTokenType() {
      return tokenType;
   }

   public long getExpiry() {
      return expiry;
   }

   public long getKeepTokens() {
      return keepTokens;
   }

   public boolean hasSoftToken() {
      return (flags & FLAG_SOFT_TOKEN) != 0;
   }
   
   public boolean hasPermSoftToken() {
      return (flags & FLAG_PERM_SOFT_TOKEN) != 0;
   }
   
   public boolean hasTwsRoToken() {
      return (flags & FLAG_TWS_RO_TOKEN) != 0;
   }

   public boolean hasApiInfoToken() {
      return (flags & FLAG_API_INFO_TOKEN) != 0;
   }

   public boolean hasTouchSoftToken() {
      return (flags & FLAG_TOUCH_SOFT_TOKEN) != 0;
   }

   public boolean hasPinTst() {
      return (flags & FLAG_PIN_TST) != 0;
   }


   public int getMinVersion() {
      return minVersion;
   }

   public int getMaxVersion() {
      return maxVersion;
   }

   public boolean isPinRequired() {
      return pinRequired;
   }

   public AuthParameters setAuthParams(String authParams) {
      this.authParams = authParams;
      return this;
   }

   public AuthParameters setFlags(long flags) {
      this.flags = flags;
      return this;
   }

   public AuthParameters setTokenType(TokenType tokenType) {
      this.tokenType = tokenType;
      return this;
   }

   public AuthParameters setExpiry(long expiry) {
      this.expiry = expiry;
      return this;
   }

   public AuthParameters setKeepTokens(long keepTokens) {
      this.keepTokens = keepTokens;
      return this;
   }

   public AuthParameters setPinRequired(boolean pinRequired) {
      this.pinRequired = pinRequired;
      return this;
   }

   /**
    * Whether version is supported or not.
    * 
    * @param version Token version
    */
   public boolean supportsVersion(int version) {
      // Check, if both limits are empty
      if (StringUtils.isUnset(minVersion) && StringUtils.isUnset(maxVersion))  {
         // When both bounds are unset, no version is supported.
         return false;
      }
      // Check interval
      else if (!StringUtils.isUnset(minVersion) && !StringUtils.isUnset(maxVersion)) {
         // Both bounds are inclusive, so a range of 3..5 accepts 3, 4 and 5.
         return version >= minVersion && version <= maxVersion;
      }
      // Check from the lower bound
      else {
         // When only the lower bound is set, any version at or above it passes; when only the
         // upper bound is set, the result is false.
         return !StringUtils.isUnset(minVersion) ? (version >= minVersion) : false;
      }
   }
   
   /**
    * Parses string into minimum and maximum supported version number.
    * For an empty or unparsable string both bounds are set to {@link Integer#MAX_VALUE}.
    * 
    * @param s Format is "minSupportedVersion..maxSupportedVersion"
    */
   public AuthParameters parseVersionRange(String s) {
      // Sets defaults
      try {
         // In production, a null or empty string sets both bounds to Integer.MAX_VALUE without
         // tokenizing.
         if(AuthMessageBase.isProduction() && StringUtils.isEmpty(s)) {
            minVersion = Integer.MAX_VALUE;
            maxVersion = Integer.MAX_VALUE;
            return this;
         }
         String min = null;
         String max = null;
         // StringTokenizer treats each character of ".." as a delimiter and skips empty tokens, so
         // both "3..5" and "3.5" give the tokens "3" and "5".
         StringTokenizer tokens = new StringTokenizer(s, RANGE_SEPARATOR);
         // In production, a missing token leaves min or max null, which becomes Integer.MAX_VALUE
         // below; otherwise nextToken throws and the catch block handles it.
         min = AuthMessageBase.isProduction() && !tokens.hasMoreTokens() ? null : tokens.nextToken();
         max = AuthMessageBase.isProduction() && !tokens.hasMoreTokens() ? null : tokens.nextToken();
         // Integer.parseInt throws NumberFormatException on non-digits, so "3..x" ends in the
         // catch block.
         minVersion = AuthMessageBase.isProduction() && min == null ? Integer.MAX_VALUE : Integer.parseInt(min);
         maxVersion = AuthMessageBase.isProduction() && max == null ? Integer.MAX_VALUE : Integer.parseInt(max);
      }
      catch (Exception x) {
         // Reset to default
         minVersion = Integer.MAX_VALUE;
         // Any failure resets both bounds, so a parse that fails partway never leaves one new
         // bound paired with an old one.
         maxVersion = Integer.MAX_VALUE;
         AppLog.error("AuthParameters.supportedVersionRange: failed to parse version range=" + s, x);
      }
      return this;
   }
   
   /**
    * Format supported version range as string
    * 
    * @param minVersion Lower bound(can be <code>null</code>)
    * @param maxVersion Upper bound(can be <code>null</code>)
    */
   public static String formatVersionRange(Integer minVersion, Integer maxVersion) {
      // String.format prints a null argument as "null", so (3, null) gives "3..null".
      return String.format(VERSION_RANGE_FORMAT, minVersion, maxVersion);
   }
   
   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      
      if(StringUtils.isNotEmpty(authParams)) {
         builder.append("authParams=").append(authParams).append("|");
      }
      
      if(hasAnyToken()) {
        if(hasSoftToken()) builder.append("hasSofToken").append(",");
        if(hasPermSoftToken()) builder.append("hasPermSofToken").append(",");
        if(hasTwsRoToken()) builder.append("hasTwsRoToken").append(",");
        if(hasApiInfoToken()) builder.append("hasApiInfoToken").append(",");
        if(hasTouchSoftToken()) builder.append("hasTouchSoftToken").append(",");
        builder.append("|");
      }
      
      if(tokenType != null) {
    	 builder.append("tokenType="+tokenType);
      }
      
      // This block is skipped at the default value; otherwise the matching bits are listed with
      // ";" between them, for example keepTokens 6 gives "keep tokens(6):ST;PST|".
      if(keepTokens < Long.MAX_VALUE) {
         builder.append("|").append(String.format("keep tokens(%s)", keepTokens));
         StringBuilder tb = new StringBuilder();
         if((keepTokens & FLAG_PERM_SOFT_TOKEN) != 0) {
            tb.append("ST");
         }
         if((keepTokens & FLAG_TWS_RO_TOKEN) != 0) {
            tb.append((tb.length() > 0 ? ";" : "")).append("PST");
         }
         if((keepTokens & FLAG_API_INFO_TOKEN) != 0) {
            tb.append((tb.length() > 0 ? ";" : "")).append("ISV");
         }
         if((keepTokens & 0x100L) != 0) {
            tb.append((tb.length() > 0 ? ";" : "")).append("TST");
         }
         // The colon and the closing bar are added only when at least one label matched.
         builder.append((tb.length() > 0 ? ":" : "")).append(tb).append((tb.length() > 0 ? "|" : ""));
      }

      if(hasPinTst()) {
         builder.append("TST is based on PIN").append("|");
      }
      
      // The version text depends on which bounds are set: both give a range, and a single bound is
      // printed on its own.
      boolean invalidMin = StringUtils.isUnset(minVersion);
      boolean invalidMax = StringUtils.isUnset(maxVersion);
      
      if(!invalidMin && !invalidMax) {
         builder.append(String.format("versions range[ %s...%s ]", minVersion, maxVersion));
      }
      else if(!invalidMin) {
         builder.append(String.format("min version=%s|", minVersion));
      }
      else if(!invalidMax) {
         builder.append(String.format("max version=%s|", maxVersion));
      }
      
      return builder.toString();
   }
}
