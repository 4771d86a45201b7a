package obtator.jutils.ibgzenc;

/**
 * Versions of the ibgzenc format: 1 is gzip in MAC-protected chunks, 3 adds the key id and
 * per-chunk MACs.
 */
public enum IbgzencVersion {
    VERSION_1(1),
    VERSION_3(3);

    private final int value;

    IbgzencVersion(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
