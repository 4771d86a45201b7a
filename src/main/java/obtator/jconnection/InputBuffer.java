package obtator.jconnection;

/**
 * Bytes received from a socket and not yet processed. The listener thread appends, the processing
 * side reads from the front and consumes what it has handled.
 */
public class InputBuffer {

    private byte[] bytes;

    private int count;

    private volatile boolean waiting;

    private volatile int available;

    public InputBuffer(int capacity) {
        this.bytes = new byte[capacity];
    }

    public synchronized int getBufferedCount() {
        return this.count;
    }

    public synchronized int getCapacity() {
        return this.bytes.length;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    /**
     * Appends n bytes of data. The buffer grows when they do not fit, but not past limit unless the
     * bytes themselves need it.
     */
    public synchronized void append(byte[] data, int n, int limit) {
        if (n <= 0) {
            return;
        }
        if (this.count + n > this.bytes.length) {
            int size = Math.max(this.count + n, Math.min(this.bytes.length * 2, Math.max(limit, this.bytes.length)));
            this.bytes = java.util.Arrays.copyOf(this.bytes, size);
        }
        System.arraycopy(data, 0, this.bytes, this.count, n);
        this.count += n;
        notifyAll();
    }

    /** Moves all buffered bytes to the end of target. */
    public void transferTo(InputBuffer target) {
        byte[] data;
        synchronized (this) {
            data = getBytes();
            this.count = 0;
        }
        target.append(data, data.length, data.length);
    }

    /** A copy of the buffered bytes, from the front. */
    public synchronized byte[] getBytes() {
        return java.util.Arrays.copyOf(this.bytes, this.count);
    }

    /** Drops the first n buffered bytes. */
    public synchronized void consume(int n) {
        n = Math.min(n, this.count);
        System.arraycopy(this.bytes, n, this.bytes, 0, this.count - n);
        this.count -= n;
    }

    /** Waits up to millis for at least n buffered bytes; returns whether they are there. */
    public synchronized boolean await(int n, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (this.count < n) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    public synchronized String getStatus() {
        return "buffered=" + this.count + ", capacity=" + this.bytes.length + ", available=" + this.available
                + ", waiting=" + this.waiting;
    }
}
