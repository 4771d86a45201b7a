package obtator.jutils.thread;

import java.util.concurrent.CountDownLatch;

import javax.swing.Timer;

/**
 * Runs a task once on the event thread after a delay, started when created.
 */
final class DelayedTask extends ScheduledTask {
    private final Runnable task;
    private final Timer timer;
    private final CountDownLatch done = new CountDownLatch(1);

    DelayedTask(Runnable task, int delayMillis, boolean urgent, int priority) {
        this.task = task;
        this.timer = new Timer(delayMillis, e -> execute());
        this.timer.setRepeats(false);
        this.timer.start();
    }

    @Override
    public void setTiming(int timeoutMillis, int delayMillis) {
        setDelay(delayMillis);
    }

    @Override
    public void setDelay(int delayMillis) {
        this.timer.setInitialDelay(delayMillis);
        if (this.timer.isRunning()) {
            this.timer.restart();
        }
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        if (isEnabled) {
            this.timer.start();
        } else {
            this.timer.stop();
        }
    }

    @Override
    public void execute() {
        this.timer.stop();
        try {
            this.task.run();
        } finally {
            this.done.countDown();
        }
    }

    @Override
    public void cancel() {
        this.timer.stop();
        this.done.countDown();
    }

    @Override
    public void await() {
        try {
            this.done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
