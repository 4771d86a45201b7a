package obtator.jutils.thread;

/**
 * The task that stands for "nothing scheduled": every call does nothing.
 */
final class DefaultScheduledTask extends ScheduledTask {

    @Override
    public void setTiming(int timeoutMillis, int delayMillis) {
    }

    @Override
    public void setDelay(int delayMillis) {
    }

    @Override
    public void setEnabled(boolean isEnabled) {
    }

    @Override
    public void execute() {
    }

    @Override
    public void cancel() {
    }

    @Override
    public void await() {
    }
}
