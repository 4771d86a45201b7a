/*
 * Runs a once-a-second timeout check on behalf of one AuthTimeoutTracker, whose owner id appears
 * in the thread name and the log lines. On each pass it reads the tracker's last activity, timeout
 * and callback while holding the tracker's monitor. Outside that lock it then calls the listener
 * and resetTimeout when the timeout was passed. The loop exits on interrupt or when pause returns
 * false, and at once if the flag read at start is on.
 */
package obtator.jauthentication;

import obtator.jutils.NamedThread;

class AuthTimeoutMonitorThread extends NamedThread {
   final AuthTimeoutTracker owner;

   public AuthTimeoutMonitorThread(AuthTimeoutTracker authTimeoutTracker) {
      super("AuthTimeoutMonitorThread-" + AuthTimeoutTracker.getOwnerId(authTimeoutTracker));
      this.owner = authTimeoutTracker;
   }

   @Override
   public void run() {
      var enabled = ObfuscationFlags.isEnabled();
      AuthTimeoutTracker.getLogger().info("Starting auth timeout monitor thread for {}", new Object[]{AuthTimeoutTracker.getOwnerId(this.owner)});

      while (!this.isInterrupted()) {
         if (enabled) {
            return;
         }

         boolean paused = this.pause(1000L);
         if (!paused) {
            break;
         }

         boolean timedOut;
         TimeoutListener timeoutListener;
         // All three values are copied under the tracker's lock so they match each other, and the
         // listener is then called after the lock is released.
         synchronized(this.owner) {
            if (this.isInterrupted()) {
               break;
            }

            timedOut = AuthTimeoutTracker.getLastActivity(this.owner) > AuthTimeoutTracker.getTimeoutMillis(this.owner);
            timeoutListener = AuthTimeoutTracker.getCallback(this.owner);
         }

         if (timedOut) {
            AuthTimeoutTracker.getLogger().info("AuthTimeoutMonitor-{}: Timeout!", AuthTimeoutTracker.getOwnerId(this.owner));
            if (timeoutListener != null) {
               timeoutListener.onTimeout();
            }

            // The reset happens even when no listener is registered, so each passed timeout is
            // acted on once before counting starts again.
            this.owner.resetTimeout();
         }
      }

      AuthTimeoutTracker.getLogger().info("Terminating auth timeout monitor thread for {}", new Object[]{AuthTimeoutTracker.getOwnerId(this.owner)});
   }
}
