package obtator.trader.common.url;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jclient.login.LoginSettings;
import obtator.jsetting.IniFile;
import obtator.jutils.NamedThread;
import obtator.jutils.RemoteFile;

/**
 * The URL configuration service. CONFIG tells whether server addresses from the URL
 * configuration are applied; execute asks the URL configuration endpoint (system property
 * urlConfigUrl) off the event thread, stores the GDPR status it answers (key=value lines
 * GDPRConsent, GDPRQuestion) in the ini's Logon section, then runs the task on the event thread.
 * Without the property there is no remote service: the task runs on the next event-thread turn.
 */
public enum UrlService {
   CONFIG;

   public static final String URL_PROPERTY = "urlConfigUrl";

   private static final Logger LOG = LogManager.getLogger(UrlService.class);

   public boolean isEnabled() {
      return true;
   }

   public static void execute(Runnable callback) {
      String url = System.getProperty(URL_PROPERTY);
      if (url == null || url.isEmpty()) {
         SwingUtilities.invokeLater(callback);
         return;
      }
      new NamedThread(() -> {
         try {
            Properties answer = new Properties();
            answer.load(new StringReader(request(url, null)));
            if (answer.getProperty("GDPRConsent") != null) {
               LoginSettings.setGdprConsent(answer.getProperty("GDPRConsent"));
            }
            if (answer.getProperty(IniFile.GDPR_QUESTION) != null) {
               IniFile.setSingleValue(IniFile.LOGON_SECTION, IniFile.GDPR_QUESTION, answer.getProperty(IniFile.GDPR_QUESTION));
            }
         } catch (IOException e) {
            LOG.warn("URL configuration not read from " + url + ": " + e);
         }
         SwingUtilities.invokeLater(callback);
      }, "UrlService").start();
   }

   /** Sends the user's GDPR answer ("1" accepted, "0" declined) to the URL configuration endpoint, if there is one. */
   public static void sendGdprConsent(String value) {
      String url = System.getProperty(URL_PROPERTY);
      if (url == null || url.isEmpty()) {
         return;
      }
      new NamedThread(() -> {
         try {
            request(url, "GDPRConsent=" + value + "\n");
         } catch (IOException e) {
            LOG.warn("GDPR answer not sent to " + url + ": " + e);
         }
      }, "UrlService").start();
   }

   /** A GET, or with a body a POST of plain text; returns the answer. */
   private static String request(String url, String body) throws IOException {
      HttpURLConnection connection = body == null ? new RemoteFile(url).openConnection() : new RemoteFile(url).post(body);
      try (InputStream in = connection.getInputStream()) {
         return new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
   }
}
