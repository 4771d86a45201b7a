/*
 * Reports a missing response once a response time has been recorded. The thread polls about once a
 * second and compares the current time with the value from setLastResponseTime. When more than the
 * configured number of seconds has passed, it calls the config's onNoResponseTimeout. The loop
 * ends when the thread is interrupted or pause returns false, and at once if the flag read at
 * start is off. The recorded time is volatile so that a write from another thread is seen by the
 * loop.
 */
package obtator.jauthentication;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import obtator.jutils.NamedThread;

public class AuthResponseMonitorThread extends NamedThread {
   private static final Logger logger = LogManager.getLogger(AuthResponseMonitorThread.class);
   private static final int SECOND_MS = 1000;
   private static final int POLL_MS = 1000;
   private volatile long lastResponseTime;
   private final AuthConfig config;
   private final int timeoutMillis;
   private final boolean mainGroupOnly;

   public void setLastResponseTime(long value) {
      this.lastResponseTime = value;
   }

   public AuthResponseMonitorThread(AuthConfig config, int timeout, String name, ThreadGroup group, boolean mainGroupOnly) {
      super(name, group);
      this.config = config;
      // The timeout is given in seconds and kept in milliseconds, so 30 becomes 30000; a value
      // above about 2.1 million seconds overflows int.
      this.timeoutMillis = timeout * 1000;
      this.mainGroupOnly = mainGroupOnly;
   }

   @Override
   public void run() {
      var active = ObfuscationFlags.isActive();
      logger.info("Starting auth response monitor thread");

      while(!this.isInterrupted()) {
         if (!active) {
            return;
         }

         boolean paused = this.pause(1000L);
         if (!paused) {
            break;
         }

         // No response time recorded yet
         if (this.lastResponseTime <= 0L) {
            continue;
         }

         // An elapsed time equal to the limit still counts as in time: with a 30000 ms limit,
         // 30000 ms keeps waiting and 30001 ms reports the timeout.
         if (System.currentTimeMillis() - this.lastResponseTime <= (long)this.timeoutMillis) {
            continue;
         }

         if (this.mainGroupOnly) {
            logger.error("timeout occured when auth monitor is invoked from thread, which belongs to main thread group");
         }

         // Nothing in this loop resets lastResponseTime, so unless a newer time is recorded, the
         // timeout is reported again on each later poll.
         this.config.onNoResponseTimeout();
      }

      logger.info("Terminating auth response monitor thread");
   }
}
