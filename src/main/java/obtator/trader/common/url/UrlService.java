package obtator.trader.common.url;

import javax.swing.SwingUtilities;

/**
 * The URL configuration service. CONFIG tells whether server addresses from the URL
 * configuration are applied; execute runs a task once the service has answered (there is no
 * remote service in a standalone launcher, so on the next event-thread turn).
 */
public enum UrlService {
   CONFIG;

   public boolean isEnabled() {
      return true;
   }

   public static void execute(Runnable callback) {
      SwingUtilities.invokeLater(callback);
   }
}
