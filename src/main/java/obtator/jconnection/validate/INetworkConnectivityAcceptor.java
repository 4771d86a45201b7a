package obtator.jconnection.validate;

/**
 * Results of connectivity checks.
 */
public interface INetworkConnectivityAcceptor {

    /**
     * NONE: no check could be made; CONNECTION_LIVE: the internet answers; CONNECTION_DOWN: it does
     * not.
     */
    enum NetworkConnectivityStatus {
        NONE,
        CONNECTION_LIVE,
        CONNECTION_DOWN;

        private static volatile String key;

        public static void setKey(String value) {
            key = value;
        }
    }
}
