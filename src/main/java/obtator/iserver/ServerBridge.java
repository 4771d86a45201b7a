package obtator.iserver;

import java.math.BigInteger;
import java.util.ResourceBundle;

import org.apache.logging.log4j.core.config.Configuration;

import obtator.jclient.login.SettingsStore;
import obtator.jconnection.Connection;
import obtator.jutils.AppInfo;
import obtator.jutils.thread.ScheduledTask;
import obtator.trader.common.url.UrlHandler;
import obtator.ji18n.BundleProvider;
import jutils.async.TaskScheduler;

/**
 * What the login asks of the server it may run inside; ServerBridgeLocator hands out the one in use.
 */
public interface ServerBridge {

    boolean isRestricted();

    boolean isReadOnlyMode(InitParam aInitParam);

    boolean isClientPortal(InitParam aInitParam);

    boolean isManaged();

    boolean validateSessionToken(String isvSessionToken);

    boolean isIServerMode();

    void appendPingInfo(StringBuilder pingRequest);

    Object getServerContext();

    AppInfo getAppInfo(InitParam aInitParam);

    BigInteger getAccountId();

    void setAccountId(BigInteger accountId);

    Connection getConnection();

    void setFeatureEnabled(boolean enable);

    void setMaintenanceMode(boolean m);

    void setVncAllowed(boolean allowedVnc);

    String getServerName();

    boolean isBackupServer();

    String getHostName();

    int getServerPort();

    boolean isSecure();

    String getServerVersion();

    SettingsStore getSettingsStore();

    UrlHandler getUrlHandler();

    void applyLogConfiguration(Configuration log4jConfiguration);

    String getBuildInfo();

    boolean isHosted();

    boolean isStandalone();

    BundleProvider createBundleProvider(ClassLoader classLoader, ResourceBundle.Control control);

    ScheduledTask scheduleTask(Runnable r, int type, boolean idleStateActionsOnly, int stateCheckSeconds);

    TaskScheduler createTimer(String name, boolean daemon);

    String getThreadName();

    String getNodeName();

    boolean isFeatureEnabled();

    boolean isMaintenanceMode();

    /** Whether the locator runs live (not in test mode). */
    default boolean isLive() {
        return ServerBridgeLocator.isLive();
    }

    boolean isAvailable();

    boolean isActive();

    boolean isEnabled();

    boolean isShuttingDown();

    boolean isPlainTextMode();

    boolean canRunDirectly();

    boolean isSuppressed();

    boolean hideCertificateDetails();
}
