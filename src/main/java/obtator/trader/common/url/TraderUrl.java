/*
 * Browser link whose target string is resolved before it is opened or fetched, with UrlResolver
 * handling non-absolute targets. A class-wide config token, set in the static initializer and
 * replaceable through setConfigToken, changes how resolveUrl and isChinesePeer treat edge cases,
 * and DemoTypeList reads it as well. forJavaClasses builds download links whose host depends on
 * the peer host name.
 */
package obtator.trader.common.url;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jsetting.AppSettings;
import obtator.jutils.CheckHbSitesToken;
import obtator.jutils.StringUtils;
import obtator.jutils.RemoteFile;
import obtator.trader.common.ExternalBrowser;

public class TraderUrl extends ExternalBrowser {
   private static final Logger LOG = LogManager.getLogger();
   public static final TraderUrl SYSTEM_STATUS;
   /**
    * Shared by all TraderUrl instances and also read by DemoTypeList.
    */
   private static String configToken;
   private final String url;

   public static TraderUrl forJavaClasses(String jarname) {
      String dlRoot = "https://";
      String peerName = AppSettings.getInstance().getPeerSettings().getPeerHostname();
      // Peer names ending in ".cn" switch to the regional download host; every other name,
      // including one that merely contains "cn", gets the default host.
      if (isChinesePeer(peerName)) {
         dlRoot = dlRoot + "download.tradingdesk-cn.example";
         LOG.info("Chinese peer detected ('{}'): switching download root to '{}'.", peerName, dlRoot);
      } else {
         dlRoot = dlRoot + "download2.tradingdesk.example";
      }
      // A configured root (e.g. a local server) replaces the default one.
      dlRoot = System.getProperty("trader.downloadRoot", dlRoot);

      LOG.debug("peerHostname={},downloadRoot={}", peerName, dlRoot);
      // For example, jarname "x.jar" on a non-regional peer, with no system property set, gives
      // the default root followed by "/java/classes/x.jar".
      return new TraderUrl(dlRoot + "/java/classes/" + jarname, CheckHbSitesToken.CLOUD_FALLBACK_TO_REGION);
   }

   protected TraderUrl(String url, CheckHbSitesToken option) {
      super(option);
      this.url = url;
   }

   @Override
   public String resolveUrl() {
      // With a token set, an empty url gives "", an absolute url is returned unchanged and a
      // relative one goes through UrlResolver; without a token, an empty url comes back unchanged
      // and any other url goes through UrlResolver.
      String configToken = getConfigToken();
      boolean matched = StringUtils.isEmpty(this.url);
      if (configToken != null) {
         if (matched) {
            return "";
         }

         matched = RemoteFile.isAbsoluteUrl(this.url);
      }

      // relative urls are resolved against the configured server
      return !matched ? UrlResolver.getInstance().resolve(this.url) : this.url;
   }

   public void reloadWithSuffix(String urlSuffix) {
      // The suffix is added after resolution, so it never passes through UrlResolver.
      this.openUrl(this.resolveUrl() + urlSuffix);
   }

   @Override
   public void refresh() {
      this.openUrl(this.resolveUrl());
   }

   public RemoteFile fetchWithSuffix(String urlSuffix) {
      return this.fetchUrl(this.resolveUrl() + urlSuffix);
   }

   public static boolean isChinesePeer(String peer) {
      String configToken = getConfigToken();
      // When a token is set, a null peer counts as not regional.
      if (configToken != null && peer == null) {
         return false;
      }

      // matches has to cover the whole name: at least one character followed by ".cn" at the end,
      // so "host.cn" matches and "host.cn.org" does not.
      return peer.matches(".+?\\.cn");
   }

   static {
      // Runs when the class is first initialized, so getConfigToken returns this value until
      // setConfigToken replaces it.
      setConfigToken("c9eTR");
      // Uses DO_NOT_CHECK_HB_SITES, whereas forJavaClasses passes CLOUD_FALLBACK_TO_REGION; both
      // options go to ExternalBrowser.
      SYSTEM_STATUS = new TraderUrl("https://www.tradingdesk.example/en/software/systemStatus.php", CheckHbSitesToken.DO_NOT_CHECK_HB_SITES);
   }

   public static void setConfigToken(String configToken) {
      TraderUrl.configToken = configToken;
   }

   public static String getConfigToken() {
      return configToken;
   }
}
