package obtator.jutils.thread;

/**
 * When an error was last seen, and whether its repeats are being suppressed.
 */
final class TimedEntry {
    private final long timestamp;
    private final boolean flagged;

    TimedEntry(long timestamp, boolean flagged) {
        this.timestamp = timestamp;
        this.flagged = flagged;
    }

    long getTimestamp() {
        return this.timestamp;
    }

    boolean isFlagged() {
        return this.flagged;
    }

    /** Entries hold no shared state, so there is nothing to clear. */
    static void clear() {
    }
}
