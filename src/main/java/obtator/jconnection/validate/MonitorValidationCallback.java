package obtator.jconnection.validate;

import obtator.feature.welcome.AdCacheProvider;
import obtator.jconnection.validate.INetworkConnectivityAcceptor.NetworkConnectivityStatus;
import obtator.jutils.Log;

/**
 * Takes the ISP check result for a monitor: while the server is unreachable but the internet
 * answers, the welcome content is enabled. Results of a validator the monitor has dropped are
 * ignored.
 */
class MonitorValidationCallback implements ValidationCallback {

    final NetworkConnectionMonitor monitor;

    final IspConnectivityValidator validator;

    MonitorValidationCallback(NetworkConnectionMonitor monitor, IspConnectivityValidator validator) {
        this.monitor = monitor;
        this.validator = validator;
    }

    @Override
    public void onResult(NetworkConnectivityStatus status) {
        if (NetworkConnectionMonitor.getValidator(this.monitor) != this.validator) {
            return;
        }
        Log.info("ISP connectivity: " + status);
        AdCacheProvider.setEnabled(status == NetworkConnectivityStatus.CONNECTION_LIVE);
    }
}
