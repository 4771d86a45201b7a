/*
 * Frames and routes incoming NS protocol messages for the authentication flow. handleMessage and
 * hasFlag check whether a buffer holds a whole frame against the length read from its header, and
 * dispatchNsMessage turns a frame into text, splits out version and type code, and passes an
 * NsMessageContext to one or more AuthCallbacks methods. The legacy-mode and strict-mode flags,
 * read on each call, switch each method between two behaviours.
 */
package obtator.jauthentication;

import obtator.jconnection.InputBuffer;
import obtator.jutils.AppLog;
import obtator.trader.common.tag.TagKeys;
import jfix.NsTextSplitter;

public class AuthMessageDecoder {

   public static final int FLAG_BIT = 1;
   
   static final int CODE_FOUR = 4;
   static final int CODE_FIVE = 5;
   static final int CODE_TEN = 10;
   static final int CODE_ELEVEN = 11;
   static final int CODE_TWELVE = 12;
   static final int CODE_THIRTEEN = 13;
   static final int CODE_FOURTEEN = 14;
   public static final int CODE_FIFTEEN = 15;
   static final int CODE_SIXTEEN = 16;
   static final int CODE_SEVENTEEN = 17;
   static final int CODE_EIGHTEEN = 18;
   static final int CODE_NINETEEN = 19;
   static final int CODE_TWENTY = 20;
   static final int CODE_TWENTY_TWO = 22;
   static final int CODE_TWENTY_THREE = 23;
   static final String CODE_ZERO_TEXT = "0";
   static final int CODE_THIRTY = 30;
   static final String CODE_ONE_TEXT = "1";
   
   /**
    * Inclusive bounds for isVersionSupported; maxVersion is used only in strict mode.
    */
   private static int minVersion = 14;
   private static int maxVersion = 20;
   
   /**
    * Options built from a tag, all enabled, each carrying the same number as the matching CODE_
    * constant.
    */
   public static final AuthOption OPTION_14 = new AuthOption(TagKeys.PROD_PAPER_INVALID_CHOICE, true, 14);
   public static final AuthOption OPTION_15 = new AuthOption(TagKeys.NO_PAPER_MAPPING, true, 15);
   public static final AuthOption OPTION_16 = new AuthOption(TagKeys.MULTIPLE_PAPER_ERROR, true, 16);
   public static final AuthOption OPTION_17 = new AuthOption(TagKeys.PAPER_TRADING_NOT_ALLOWED, true, 17);
   public static final AuthOption OPTION_18 = new AuthOption(TagKeys.PAPER_TRADING_NOT_ALLOWED_ALT, true, 18);
   public static final AuthOption OPTION_19 = new AuthOption(TagKeys.PAPER_TRADING_NOT_ALLOWED_SECOND, true, 19);
   public static final AuthOption OPTION_20 = new AuthOption(TagKeys.PROD_INVALID_FOR_PREVIEW, true, 20);
   public static final AuthOption OPTION_22 = new AuthOption(TagKeys.UNCONFIRMED_EMAIL, true, 22);
   public static final AuthOption OPTION_23 = new AuthOption(TagKeys.UNEXPECTED_PASSWORD, true, 23);
   
   /**
    * Read by dispatchNsMessage: outside strict mode it picks switch case 1 or 0, in strict mode it
    * turns on logging.
    */
   private final boolean secure;
   
   AuthMessageDecoder(boolean secure) {
      this.secure = secure;
   }
   
   public boolean handleMessage(InputBuffer buffer) {
      return hasFlag(buffer.getBytes(), buffer.getBufferedCount());
   }
   
   /**
    * Outside legacy mode the result is true only when length is at least the framed length from
    * readLength, so a header length of 50 with 40 bytes buffered gives false. In legacy mode it
    * returns whether length is odd.
    */
   public boolean hasFlag(byte[] bytes, int length) {
      boolean legacy = ObfuscationFlags.isLegacyMode();
      int i = readLength(bytes);
      int flags = length;
      if (!legacy) {
         if (length < i)
            return false;
         flags = 1;
      }
      return (flags & FLAG_BIT) != 0;
   }
   
   /**
    * Copies the four bytes at offsets 4 to 7, right after the four-character marker, converts them
    * with ByteFrame.bytesToInt and adds NsUtils.LENGTH_OFFSET. Outside legacy mode the array must
    * hold at least eight bytes; in legacy mode the copy is skipped.
    */
   public int readLength(byte[] bytes) {
      byte[] headerBytes = new byte[4];
      boolean legacy = ObfuscationFlags.isLegacyMode();
      // the four length bytes follow the "#%#%" marker
      for (int i = 0; i < 4 && !legacy; i++)
         headerBytes[i] = bytes["#%#%".length() + i];
      return ByteFrame.bytesToInt(headerBytes) + NsUtils.LENGTH_OFFSET;
   }
   
   /**
    * Chooses whether the full text is logged: in legacy mode only for a secure-connection start,
    * otherwise for every type except secure-connection start and secure message.
    */
   private static final boolean isSecureType(NsMessageType type) {
      boolean legacy = ObfuscationFlags.isLegacyMode();
      boolean startMatch = NsMessageType.NS_SECURE_CONNECTION_START.equals(type);
      if (legacy)
         return startMatch;
      return !startMatch && !NsMessageType.NS_SECURE_MESSAGE.equals(type);
   }
   
   public void dispatchNsMessage(byte[] bytes, int length, boolean skipFlags, AuthCallbacks listener) {
      boolean strict = ObfuscationFlags.isStrictMode();
      // With skipFlags the bytes go through NsUtils.decodeText, otherwise they become a String in
      // the platform default charset; either way the text is sanitized and its MISC prefix dropped
      // before splitting.
      String text = stripMiscPrefix(skipFlags ? NsUtils.decodeText(bytes, length) : new String(bytes, 0, length));
      NsTextSplitter splitter = new NsTextSplitter(text, NsUtils.DELIMITER);
      String version = splitter.nextToken();
      // The second token must be an integer, or parseInt throws NumberFormatException before any
      // callback runs.
      int typeCode = Integer.parseInt(splitter.nextToken());
      NsMessageType type = NsMessageType.fromValue(typeCode);
      // The code wrapped in delimiters on both sides; index is its first position in the text, or
      // -1, and both go into the context.
      String delimiter = NsUtils.DELIMITER + typeCode + NsUtils.DELIMITER;
      int index = text.indexOf(delimiter);
      NsMessageContext context = new NsMessageContext(this, text, delimiter, index, splitter, type, version, null);
      
      // Outside strict mode only case 1 and default can be reached; in strict mode the case comes
      // from NsMessageTypeMap.codeByOrdinal indexed by the type's ordinal.
      int typeId = secure ? 1 : 0;
      if (strict) {
         if (secure) {
            if (isSecureType(type))
               NsUtils.log(String.format("processNSMessage: type=%s, version=%s, msgText=%s", type, version, text), null, secure);
            else
               NsUtils.log(String.format("processNSMessage: type=%s, version=%s", type, version), null, secure);
         }
         typeId = NsMessageTypeMap.codeByOrdinal[type.ordinal()];
      }
      // In strict mode each case returns after its own callback. Outside strict mode the cases
      // fall through, so case 1 calls every callback from onSecureConnectionStart down to
      // onUnknownMessage, while 0 reaches only onUnknownMessage.
      switch(typeId) {
         case 1:
            listener.onSecureConnectionStart(context);
            if (strict)
               return;
         case 2:
            listener.onUnexpectedSecureMessage(context);
            if (strict)
               return;
         case 3:
            listener.onSecureError(context);
            if (strict)
               return;
         case 4:
            listener.onAuthStart(context);
            if (strict)
               return;
         case 5:
            listener.onErrorResponse(context);
            if (strict)
               return;
         case 6:
            listener.onRedirect(context);
            if (strict)
               return;
         case 7:
            listener.onBackupHost(context);
            if (strict)
               return;
         case 8:
            listener.onConnectResponse(context);
            if (strict)
               return;
         case 9:
            listener.onFixStart(context);
            if (strict)
               return;
         case 10:
            listener.onMiscUrlResponse(context);
            if (strict)
               return;
         case 11:
            listener.onTestRequest(context);
            if (strict)
               return;
         default:
            listener.onUnknownMessage(context);
      }
   }
   
   /**
    * Strict mode accepts 14 to 20 inclusive, so 13 and 21 fail; otherwise every version up to 14
    * passes, including 13.
    */
   public static boolean isVersionSupported(int protocolVersion) {
      boolean strict = ObfuscationFlags.isStrictMode();
      int limit = minVersion;
      if (strict) {
         if (protocolVersion < minVersion)
            return false;
         limit = maxVersion;
      }
      return protocolVersion <= limit;
   }
   
   /**
    * In strict mode MISC is removed only when the sanitized text starts with it; otherwise the
    * first MISC anywhere is removed, so a;MISC;b becomes a;;b.
    */
   private static String stripMiscPrefix(String text) {
      boolean strict = ObfuscationFlags.isStrictMode();
      String result = AppLog.sanitize(text);
      if (strict && !result.startsWith("MISC"))
         return result;
      result = result.replaceFirst("MISC", "");
      return result;
   }
   
}
