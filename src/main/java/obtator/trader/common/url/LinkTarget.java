package obtator.trader.common.url;

import java.awt.Component;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Executor;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.CheckHbSitesToken;

/**
 * Web pages the program links to (opened in the system browser), the demo types offered at login
 * (system property "additionalDemoUsers", in the DemoTypeList format), and the reachability check
 * of a login server.
 */
public enum LinkTarget {
   CHANGE_PASSWORD("/account/change-password"),
   CONTACT_SUPPORT("/support/contact"),
   CHALLENGE_HELP("/help/challenge"),
   CARD_VALUES("/help/code-card"),
   SECOND_FACTOR_HELP("/help/second-factor"),
   SECURITY_CODE("/help/security-code");

   private static final Logger LOG = LogManager.getLogger(LinkTarget.class);
   private static final int CHECK_TIMEOUT_MS = 5000;
   private static DemoTypeList demoTypes;
   private static volatile boolean reachable;
   private static volatile int checkId;

   private final TraderUrl url;

   LinkTarget(String path) {
      this.url = new TraderUrl(path, CheckHbSitesToken.DO_NOT_CHECK_HB_SITES);
   }

   /** Opens the page in the browser; the component is the one the user acted on. */
   public void open(Component source) {
      LOG.info("opening {} for {}", this, source == null ? null : source.getName());
      url.refresh();
   }

   public static synchronized void ensureInitialized() {
      if (demoTypes == null) {
         demoTypes = new DemoTypeList(System.getProperty(DemoTypeList.ADDITIONAL_DEMO_USERS_KEY));
      }
   }

   public static DemoType[] getDemoTypes() {
      ensureInitialized();
      return demoTypes.toArray();
   }

   /** True when demo types are configured. */
   public static boolean isEnabled() {
      ensureInitialized();
      return demoTypes.size() > 0;
   }

   public static void schedule(Runnable task) {
      new GuardedRunnable(task).run();
   }

   public static boolean isReachable() {
      return reachable;
   }

   public static void resetCheck() {
      reachable = false;
      checkId++;
   }

   /**
    * Connects to the server on another thread (the executor, or a new thread when null), records
    * the result for isReachable, then runs the callback on the event thread. A check superseded by
    * resetCheck records nothing.
    */
   public static void checkAsync(Runnable callback, ServerUrl server, Executor executor) {
      int id = checkId;
      Runnable check = () -> {
         boolean ok;
         try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(server.getHost(), server.getPort()), CHECK_TIMEOUT_MS);
            ok = true;
         } catch (Exception e) {
            LOG.info("server {} not reachable: {}", server, e.toString());
            ok = false;
         }
         if (id == checkId) {
            reachable = ok;
            SwingUtilities.invokeLater(callback);
         }
      };
      if (executor != null) {
         executor.execute(check);
      } else {
         new Thread(check, "ServerCheck").start();
      }
   }
}
