package jclient;

/**
 * Runs the login task, then wakes main, which waits on the lock.
 */
final class LoginTaskRunner implements Runnable {

    final Runnable task;
    final Object lock;
    private boolean done;

    LoginTaskRunner(final Runnable task, final Object lock) {
        this.task = task;
        this.lock = lock;
    }

    @Override
    public void run() {
        try {
            task.run();
        } finally {
            synchronized (lock) {
                done = true;
                lock.notifyAll();
            }
        }
    }

    boolean isDone() {
        synchronized (lock) {
            return done;
        }
    }
}
