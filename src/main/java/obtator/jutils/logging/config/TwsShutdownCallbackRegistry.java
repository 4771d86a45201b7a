package obtator.jutils.logging.config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.core.util.Cancellable;
import org.apache.logging.log4j.core.util.DefaultShutdownCallbackRegistry;

/**
 * The log4j shutdown-callback registry named in LogConfig: it keeps the callbacks as
 * ShutdownCallbackCancellable handles and runs them, newest first, when the JVM shuts down.
 */
public class TwsShutdownCallbackRegistry extends DefaultShutdownCallbackRegistry {
    private final List<ShutdownCallbackCancellable> callbacks = new CopyOnWriteArrayList<>();

    public TwsShutdownCallbackRegistry() {
    }

    static List<ShutdownCallbackCancellable> getCallbacks(TwsShutdownCallbackRegistry registry) {
        return registry.callbacks;
    }

    @Override
    public Cancellable addShutdownCallback(Runnable callback) {
        if (!isStarted()) {
            throw new IllegalStateException("Cannot add a shutdown callback in state " + getState());
        }
        final ShutdownCallbackCancellable cancellable = new ShutdownCallbackCancellable(this, callback);
        callbacks.add(0, cancellable);
        return cancellable;
    }

    @Override
    public void run() {
        if (isStarted()) {
            for (ShutdownCallbackCancellable callback : callbacks) {
                try {
                    callback.run();
                } catch (Throwable t) {
                    LOGGER.error("Shutdown callback {} failed", callback, t);
                }
            }
        }
        super.run();
    }
}
