package obtator.jauthentication;

/**
 * Handler code of each NsMessageType (by ordinal) for AuthMessageDecoder.dispatchNsMessage; 0 for
 * types no handler takes.
 */
final class NsMessageTypeMap {

    static final int[] codeByOrdinal = new int[NsMessageType.values().length];

    static {
        codeByOrdinal[NsMessageType.NS_SECURE_CONNECTION_START.ordinal()] = 1;
        codeByOrdinal[NsMessageType.NS_SECURE_MESSAGE.ordinal()] = 2;
        codeByOrdinal[NsMessageType.NS_SECURE_ERROR.ordinal()] = 3;
        codeByOrdinal[NsMessageType.NS_AUTH_START.ordinal()] = 4;
        codeByOrdinal[NsMessageType.NS_ERROR_RESPONSE.ordinal()] = 5;
        codeByOrdinal[NsMessageType.NS_REDIRECT.ordinal()] = 6;
        codeByOrdinal[NsMessageType.NS_BACKUP_HOST.ordinal()] = 7;
        codeByOrdinal[NsMessageType.NS_CONNECT_RESPONSE.ordinal()] = 8;
        codeByOrdinal[NsMessageType.NS_FIX_START.ordinal()] = 9;
        codeByOrdinal[NsMessageType.NS_MISC_URL_RESPONSE.ordinal()] = 10;
        codeByOrdinal[NsMessageType.NS_TEST_REQUEST.ordinal()] = 11;
    }

    private NsMessageTypeMap() {
    }
}
