package obtator.jclient;

/**
 * The time of a thread's last logged login step.
 */
class ThreadTimestamp {

    private long time;

    ThreadTimestamp(long time) {
        this.time = time;
    }

    long getAndSet(long now) {
        long last = time;
        time = now;
        return last;
    }
}
