package obtator.jconnection.validate;

/**
 * Told how the network connection to the server fares.
 */
public interface NetworkConnectionListener {

    void onNetworkConnectionEstablished();

    void onNetworkConnectionDeemUnreachable();

    void onNetworkConnectionAborted();
}
