package obtator.trader.common.url;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs a task on its own thread; execute returns at once.
 */
public final class UrlExecutor {
   private static final Logger LOG = LogManager.getLogger(UrlExecutor.class);

   public static void execute(Runnable task) {
      Thread t = new Thread(() -> {
         try {
            task.run();
         } catch (RuntimeException e) {
            LOG.error("task failed", e);
         }
      }, "UrlExecutor");
      t.start();
   }

   private UrlExecutor() {
   }
}
