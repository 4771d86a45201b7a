package obtator.trader.common;

import java.awt.Desktop;
import java.net.URI;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.CheckHbSitesToken;
import obtator.jutils.RemoteFile;

/**
 * A web address opened in the system browser or fetched as a remote file. The browser is started
 * on its own thread, never on the event thread.
 */
public abstract class ExternalBrowser {
  private static final Logger LOG = LogManager.getLogger(ExternalBrowser.class);
  private static final int TIMEOUT = 30000;
  private final CheckHbSitesToken option;

  protected ExternalBrowser(CheckHbSitesToken option) {
    this.option = option;
  }

  public abstract String resolveUrl();

  public abstract void refresh();

  public RemoteFile fetchUrl(String url) {
    return new RemoteFile(url, TIMEOUT, TIMEOUT, option);
  }

  public static void openUrl(String url) {
    Thread t = new Thread(() -> browse(url), "ExternalBrowser");
    t.setDaemon(true);
    t.start();
  }

  private static void browse(String url) {
    try {
      if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        LOG.warn("no browser available to open {}", url);
        return;
      }
      Desktop.getDesktop().browse(new URI(url));
    } catch (Exception e) {
      LOG.warn("cannot open {}: {}", url, e.toString());
    }
  }
}
