/*
 * Supplies fixed answers to every ServerBridge query when no server is present. It reports a
 * standalone, unrestricted, unmanaged process that is not in iServer mode. Server data comes back
 * as null, zero, false or empty strings, and every setter call is discarded. Only bundle
 * providers, timers and the thread name come from real objects, and two mode queries also log a
 * warning.
 */
package obtator.iserver;

import java.math.BigInteger;
import java.util.ResourceBundle;

import org.apache.logging.log4j.core.config.Configuration;

import obtator.jclient.login.SettingsStore;
import obtator.jconnection.Connection;
import obtator.jutils.AppInfo;
import obtator.jutils.AppLog;
import obtator.jutils.thread.ScheduledTask;
import obtator.trader.common.url.UrlHandler;
import obtator.ji18n.BundleProvider;
import obtator.ji18n.BundleCache;
import jutils.async.NamedTimer;
import jutils.async.TaskScheduler;

// No-op bridge used when no server implementation is available.
final class NullServerBridge implements ServerBridge {
    NullServerBridge() {
    }

    @Override
    public boolean isRestricted() {
        return false;
    }

    @Override
    public boolean isReadOnlyMode(final InitParam aInitParam) {
        // Answers true, so callers treat the session as read-only; the warning records the call
        // made outside a server.
        AppLog.warn("Should not be called out of iServer: setting isReadOnlyMode as true ");
        return true;
    }

    @Override
    public boolean isClientPortal(final InitParam aInitParam) {
        AppLog.warn("Should not be called out of iServer: setting isClientPortal as false ");
        return false;
    }

    @Override
    public boolean isManaged() {
        return false;
    }

    @Override
    public boolean validateSessionToken(String isvSessionToken) {
        // Accepts every token, null included, without any check.
        return true;
    }

    @Override
    public boolean isIServerMode() {
        return false;
    }

    @Override
    public void appendPingInfo(StringBuilder pingRequest) {
    }

    @Override
    public Object getServerContext() {
        // Object getters here return null, so callers must expect null whenever this bridge is in
        // use.
        return null;
    }

    @Override
    public AppInfo getAppInfo(final InitParam aInitParam) {
        return null;
    }

    @Override
    public BigInteger getAccountId() {
        return null;
    }

    /**
     * Ignored, so getAccountId stays null afterwards.
     */
    @Override
    public void setAccountId(final BigInteger accountId) {
    }

    @Override
    public Connection getConnection() {
        return null;
    }

    /**
     * No setter keeps state: setFeatureEnabled(true) followed by isFeatureEnabled() still gives
     * false, and maintenance mode behaves the same way.
     */
    @Override
    public void setFeatureEnabled(final boolean enable) {

    }

    @Override
    public void setMaintenanceMode(final boolean m) {
    }

    @Override
    public void setVncAllowed(final boolean allowedVnc) {
    }

    @Override
    public String getServerName() {
        return null;
    }

    @Override
    public boolean isBackupServer() {
        return false;
    }

    @Override
    public String getHostName() {
        return null;
    }

    @Override
    public int getServerPort() {
        // Zero, as there is no server port to report.
        return 0;
    }

    @Override
    public boolean isSecure() {
        return false;
    }

    @Override
    public String getServerVersion() {
        return null;
    }

    @Override
    public SettingsStore getSettingsStore() {
        return null;
    }

    @Override
    public UrlHandler getUrlHandler() {
        return null;
    }

    @Override
    public void applyLogConfiguration(final Configuration log4jConfiguration) {
    }

    @Override
    public String getBuildInfo() {
        // Returns an empty string rather than null, as getNodeName also does.
        return "";
    }

    @Override
    public boolean isHosted() {
        return false;
    }

    @Override
    public boolean isStandalone() {
        // Standalone is reported as true, matching a process with no server behind it.
        return true;
    }

    @Override
    public BundleProvider createBundleProvider(final ClassLoader classLoader, final ResourceBundle.Control control) {
        // Returns a real cache-backed provider, so resource bundles still load without a server.
        return new BundleCache(classLoader, control);
    }

    @Override
    public ScheduledTask scheduleTask(final Runnable r, final int type, final boolean idleStateActionsOnly, final int stateCheckSeconds) {
        // Returns null without running or keeping r, so the caller gets no handle and the task
        // never runs.
        return null;
    }

    @Override
    public TaskScheduler createTimer(final String name, final boolean daemon) {
        // Returns a real named timer, so timer-based scheduling still works.
        return new NamedTimer(name, daemon);
    }

    @Override
    public String getThreadName() {
        // Returns the name of the calling thread.
        return Thread.currentThread().getName();
    }

    @Override
    public String getNodeName() {
        return "";
    }

    @Override
    public boolean isFeatureEnabled() {
        return false;
    }

    @Override
    public boolean isMaintenanceMode() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isShuttingDown() {
        return false;
    }

    @Override
    public boolean isPlainTextMode() {
        return false;
    }

    @Override
    public boolean canRunDirectly() {
        return false;
    }

    @Override
    public boolean isSuppressed() {
        return false;
    }

    @Override
    public boolean hideCertificateDetails() {
        return false;
    }

    /** No server runs behind this bridge, so it is never live. */
    @Override
    public boolean isLive() {
        return false;
    }
}
