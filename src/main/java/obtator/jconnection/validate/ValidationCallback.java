package obtator.jconnection.validate;

import obtator.jconnection.validate.INetworkConnectivityAcceptor.NetworkConnectivityStatus;

/**
 * Receives the result of a connectivity check.
 */
public interface ValidationCallback {

    void onResult(NetworkConnectivityStatus status);
}
