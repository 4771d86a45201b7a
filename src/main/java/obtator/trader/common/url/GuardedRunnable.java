/*
 * Runs a wrapped Runnable after LinkTarget.ensureInitialized(): right away when the server bridge
 * allows direct execution, or otherwise later through StringUtils.runLater. With a null delegate,
 * only the initialization happens.
 */
package obtator.trader.common.url;

import obtator.iserver.ServerBridgeLocator;
import obtator.jutils.StringUtils;

final class GuardedRunnable implements Runnable {
   final Runnable delegate;

   GuardedRunnable(Runnable delegate) {
      this.delegate = delegate;
   }

   @Override
   public void run() {
      LinkTarget.ensureInitialized();
      if (null != this.delegate) {
         if (ServerBridgeLocator.getBridge().canRunDirectly()) {
            this.delegate.run();
            return;
         }

         StringUtils.runLater(this.delegate);
      }

   }
}
