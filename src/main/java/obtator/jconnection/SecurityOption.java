package obtator.jconnection;

/**
 * How a server end point is reached: plain or over SSL.
 */
public enum SecurityOption {
    PLAIN(0),
    SSL(1);

    private final int value;

    SecurityOption(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
