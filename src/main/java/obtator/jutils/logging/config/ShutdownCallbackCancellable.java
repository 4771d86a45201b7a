/*
 * Wraps a shutdown callback for TwsShutdownCallbackRegistry as a log4j Cancellable. The callback
 * is reached through a soft reference that is cleared after it runs and on cancel. With a tag set,
 * a second run or a run after cancel therefore does nothing. cancel also removes this wrapper from
 * the registry's callbacks.
 */
package obtator.jutils.logging.config;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

import org.apache.logging.log4j.core.util.Cancellable;

class ShutdownCallbackCancellable implements Cancellable {

        final TwsShutdownCallbackRegistry registry;
        final Runnable runnable;
        private final Reference<Runnable> softRef;

        ShutdownCallbackCancellable(TwsShutdownCallbackRegistry registry, Runnable callback) {
            this.registry = registry;
            this.runnable = callback;
            this.softRef = new SoftReference<>(this.runnable);
        }

        public void cancel() {
            this.softRef.clear();
            TwsShutdownCallbackRegistry.getCallbacks(this.registry).remove(this);
        }

        public void run() {
            final Runnable r = this.softRef.get();
            if ((LogConfig.getRuntimeTag() != null) && (r == null)) {
                return;
            }
            r.run();
            this.softRef.clear();
        }

        @Override
        public String toString() {
            return String.valueOf(this.softRef.get());
        }

    }
