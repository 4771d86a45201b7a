/*
 * Watches network events from a ConnectionHost and, when the network is deemed unreachable, starts
 * an IspConnectivityValidator to test the provider link. startMonitoring registers this object as
 * the host's listener and destroy unregisters it; once destroyed, startMonitoring no longer
 * registers. networkReachable has three states: null for unknown, true after an established
 * connection and false after an unreachable report. Each network event destroys any running
 * validator before replacing or clearing it.
 */
package obtator.jconnection.validate;

import java.util.concurrent.atomic.AtomicBoolean;

import obtator.feature.welcome.AdCacheProvider;
import obtator.iserver.ServerBridgeLocator;
import obtator.jclient.login.LoginConfig;
import obtator.jclient.login.SettingsStore;
import obtator.jconnection.ConnectionHost;
import obtator.jconnection.validate.INetworkConnectivityAcceptor.NetworkConnectivityStatus;
import obtator.jutils.CommonUtils;
import obtator.jutils.Log;
import obtator.trader.common.Destroyable;

public class NetworkConnectionMonitor implements NetworkConnectionListener, Destroyable {
    private final ConnectionHost connectionHost;
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    private IspConnectivityValidator validator;
    private Boolean networkReachable;

    public NetworkConnectionMonitor(ConnectionHost connectionHost) {
        this.connectionHost = connectionHost;
    }

    public void startMonitoring() {
        Log.info("Network monitor is activated");
        if (!destroyed.get()) {
            connectionHost.setNetworkListener(this);
        }
    }

    @Override
    public void destroy() {
        if (destroyed.compareAndSet(false, true)) {
            connectionHost.setNetworkListener(null);
        }
    }

    @Override
    public void onNetworkConnectionEstablished() {
        AdCacheProvider.setEnabled(false);
        if (validator != null) {
            // Stops a running check; the destroyed validator's listener then receives NONE.
            validator.destroy();
        }
        validator = null;
        networkReachable = true;
        if (CommonUtils.getInstance() != null) {
            NetworkConnectivityStatus.setKey("d3JCBc");
        }
    }

    @Override
    public void onNetworkConnectionDeemUnreachable() {
        // Only the first unreachable report after a reachable or unknown state starts a check;
        // repeats while the flag is false are ignored until an established or aborted event resets
        // it.
        if (networkReachable != null && !networkReachable) {
            return;
        }
        networkReachable = false;
        if (validator != null) {
            validator.destroy();
        }
        // A fresh validator is needed each time because an IspConnectivityValidator accepts only
        // one validate call.
        IspConnectivityValidator newValidator = new IspConnectivityValidator();
        validator = newValidator;
        validator.validate(new MonitorValidationCallback(this, newValidator));
    }

    @Override
    public void onNetworkConnectionAborted() {
        if (validator != null) {
            validator.destroy();
        }
        validator = null;
        // Null lets the next unreachable report start a new check.
        networkReachable = null;
        AdCacheProvider.setEnabled(false);
    }

    static IspConnectivityValidator getValidator(NetworkConnectionMonitor monitor) {
        return monitor.validator;
    }

    /**
     * Login is refused while the server bridge is enabled or the settings are restricted;
     * otherwise it is allowed unless the settings' id is in LoginConfig.EXCLUDED_IDS.
     */
    public static boolean isLoginAllowed(SettingsStore settings) {
        if (ServerBridgeLocator.getBridge().isEnabled()) {
            return false;
        }
        if (settings.isRestricted()) {
            return false;
        }
        return !LoginConfig.EXCLUDED_IDS.contains(settings.getId());
    }
}
