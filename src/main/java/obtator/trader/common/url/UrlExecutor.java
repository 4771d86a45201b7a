package obtator.trader.common.url;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs a task on the event thread, as Swing requires of the windows it builds; execute returns at once.
 */
public final class UrlExecutor {
   private static final Logger LOG = LogManager.getLogger(UrlExecutor.class);

   public static void execute(Runnable task) {
      javax.swing.SwingUtilities.invokeLater(() -> {
         try {
            task.run();
         } catch (RuntimeException e) {
            LOG.error("task failed", e);
         }
      });
   }

   private UrlExecutor() {
   }
}
