package obtator.trader.common.url;

/**
 * Whether the connect request may carry the login secret: a standalone launcher sends it when it
 * has one; there is no fallback channel.
 */
public final class TwsLinkTarget {
   private static boolean secretAllowed = true;

   public static boolean allowsSecret() {
      return secretAllowed;
   }

   public static boolean allowsSecretFallback() {
      return false;
   }

   private TwsLinkTarget() {
   }
}
