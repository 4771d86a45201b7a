package obtator.jconnection;

import obtator.jconnection.validate.NetworkConnectionListener;

/**
 * A connection that reports how its network connection fares.
 */
public interface ConnectionHost {

    void setNetworkListener(NetworkConnectionListener listener);
}
