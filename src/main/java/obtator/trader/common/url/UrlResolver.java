package obtator.trader.common.url;

/**
 * Resolves a relative address against the web root, the system property "trader.webRoot"
 * (a local server in tests).
 */
final class UrlResolver {
   static final String WEB_ROOT_PROPERTY = "trader.webRoot";
   private static final UrlResolver INSTANCE = new UrlResolver();

   static UrlResolver getInstance() {
      return INSTANCE;
   }

   String resolve(String url) {
      String root = System.getProperty(WEB_ROOT_PROPERTY, "https://www.tradingdesk.example");
      if (root.endsWith("/") && url.startsWith("/")) {
         return root + url.substring(1);
      }
      return url.startsWith("/") || root.endsWith("/") ? root + url : root + "/" + url;
   }
}
