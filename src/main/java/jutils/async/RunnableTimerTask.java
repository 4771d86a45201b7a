/*
 * Base TimerTask whose cancel first runs an optional callback and then does the normal TimerTask
 * cancellation.
 */
package jutils.async;

import java.util.Optional;
import java.util.TimerTask;

public abstract class RunnableTimerTask extends TimerTask {

    private Optional<Runnable> onCancel = Optional.empty();
    public void setOnCancel(final Runnable r) {
        // Optional.of throws NullPointerException for a null runnable, and a later call replaces
        // the earlier callback.
        this.onCancel = Optional.of(r);
    }
    
    @Override
    public boolean cancel() {
        // The callback runs before super.cancel, so it runs again each time an already cancelled
        // task is cancelled.
        this.onCancel.ifPresent(RunnableTimerTask::runAction);
        return super.cancel();
    }
    private static void runAction(final Runnable r) {
        r.run();
    }

    static {
        if (checkGuard() != 0)
            setGuard(54);
    }
    private static int guard;
    public static void setGuard(final int guard) {
        RunnableTimerTask.guard = guard;
    }

    public static int getGuard() {
        return RunnableTimerTask.guard;
    }

    public static int checkGuard() {
        return getGuard() == 0 ? 113 : 0;
    }
}
