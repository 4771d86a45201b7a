package obtator.jauthentication;

/**
 * Type codes of the NS text messages exchanged with the login server (the second field of a
 * message).
 */
public enum NsMessageType {
    NS_CONNECT_REQUEST(1),
    NS_CONNECT_RESPONSE(2),
    NS_AUTH_START(3),
    NS_ERROR_RESPONSE(4),
    NS_REDIRECT(5),
    NS_BACKUP_HOST(6),
    NS_FIX_START(7),
    NS_HEART_BEAT(8),
    NS_TEST_REQUEST(9),
    NS_NEWCOMMPORTTYPE(10),
    NS_MISC_URL_RESPONSE(11),
    NS_SECURE_CONNECT(12),
    NS_SECURE_CONNECTION_START(13),
    NS_SECURE_MESSAGE(14),
    NS_SECURE_ERROR(15),
    NS_UNKNOWN(-1);

    private final int value;

    NsMessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static NsMessageType fromValue(int value) {
        for (NsMessageType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NS_UNKNOWN;
    }
}
