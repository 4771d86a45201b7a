package obtator.jauthentication;

/**
 * How the server may deliver an SMS second-factor code; the codes are bits of one mask.
 */
public enum DeliveryMethod {
    SMS(1),
    VOICE(2);

    private final int code;

    DeliveryMethod(int code) {
        this.code = code;
    }

    public int code() {
        return this.code;
    }
}
