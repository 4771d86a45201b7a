/*
 * Checks internet reachability on a background thread by sending HEAD requests to a resolved
 * Java-classes URL, then hands one NetworkConnectivityStatus to a callback. validate stores the
 * callback and starts one WorkerThread, whose task calls back into runCheck through the static
 * entry point; runCheck ends in reportStatus. reportStatus takes and clears the stored listener
 * under the object lock, so that listener gets at most one result, whether it comes from the check
 * or from destroy. Each instance accepts one validate call, and any later call gets NONE at once.
 */
package obtator.jconnection.validate;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;

import obtator.jconnection.validate.INetworkConnectivityAcceptor.NetworkConnectivityStatus;
import obtator.jsetting.SettingsManager;
import obtator.jutils.CommonUtils;
import obtator.jutils.Log;
import obtator.jutils.WorkerThread;
import obtator.trader.common.url.TraderUrl;

public class IspConnectivityValidator implements ConnectivityValidator {
    /**
     * Attempt 0 runs at once and attempts 1 and 2 each sleep RETRY_DELAY_MS first, so a full run
     * spends up to 20 s sleeping plus each attempt's connect time.
     */
    private static final int MAX_RETRIES = 3;
    private static final int RETRY_DELAY_MS = 10000;
    private static final String HEAD_METHOD = "HEAD";
    /**
     * Bounds only the connect phase; this value puts no limit on reading the response code.
     */
    private static final int CONNECT_TIMEOUT_MS = 30000;
    /**
     * Set once by destroy, so a second destroy returns without doing anything.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    private WorkerThread checkThread;
    private ValidationCallback listener;

    @Override
    public void validate(ValidationCallback listener) {
        WorkerThread thread;
        // The lock makes testing and setting checkThread one step, so two concurrent validate
        // calls cannot both start a thread; the thread itself is started outside the lock.
        synchronized (this) {
            if (this.checkThread == null) {
                this.checkThread = new WorkerThread(new IspCheckTask(this), "ValidateISP");
                this.listener = listener;
                thread = this.checkThread;
            } else {
                thread = null;
            }
        }
        // A validator runs its check only once
        if (thread == null) {
            Log.warning("ISPConnectivityValidator does not support reuse");
            listener.onResult(NetworkConnectivityStatus.NONE);
            return;
        }
        thread.start();
    }

    @Override
    public void destroy() {
        if (!destroyed.compareAndSet(false, true))
            return;
        // The listener is cleared here before the thread is interrupted, so the caller sees NONE
        // and any result the thread computes later is dropped.
        reportStatus(NetworkConnectivityStatus.NONE);
        WorkerThread thread = this.checkThread;
        if (thread != null) {
            boolean isAlive = thread.isAlive();
            if (isAlive) {
                // An interrupt during the retry sleep ends the loop through the
                // InterruptedException branch.
                thread.interrupt();
            }
        }
        this.checkThread = null;
    }

    /**
     * Checks connectivity with HEAD requests to the locales.jar URL, trying up to
     * MAX_RETRIES times, and reports the result to the listener.
     */
    private void runCheck() {
        NetworkConnectivityStatus status;
        String url;
        URLConnection connection;
        HttpURLConnection httpConnection;
        try {
            TraderUrl urlLocales = TraderUrl.forJavaClasses("locales.jar");
            // A null TraderUrl or an unresolved URL leaves url null, which the hasText test below
            // treats as having no URL.
            if (urlLocales != null && urlLocales.resolveUrl() != null) {
                url = urlLocales.resolveUrl();
            } else {
                url = null;
            }
            if( CommonUtils.hasText(url)
                    && SettingsManager.getInstance().getConnectionSettings().canBrowseHttpS() ) {
                // Starting value; it stays NONE only if no attempt sets a status, for example when
                // the thread is interrupted before any response.
                status = NetworkConnectivityStatus.NONE;

                for (int i = 0; i < MAX_RETRIES; i++) {
                    boolean attemptDone = false;
                    try {
                        if (i > 0) {
                            Thread.sleep(RETRY_DELAY_MS);
                        }
                        URL baseUrl = new URL(url);
                        baseUrl = SettingsManager.getInstance().getConnectionSettings().adjustURL(baseUrl);
                        connection = baseUrl.openConnection();
                        if (connection instanceof HttpURLConnection) {
                            httpConnection = (HttpURLConnection)connection;
                            httpConnection.setRequestMethod( HEAD_METHOD );
                            httpConnection.setConnectTimeout( CONNECT_TIMEOUT_MS );
                            httpConnection.connect();
                            int respCode = httpConnection.getResponseCode();
                            Log.info("HTTP Respone Error:" + respCode);
                            // Example: 200 gives CONNECTION_LIVE and 404 gives CONNECTION_DOWN,
                            // and both end the loop; a 503 gives CONNECTION_DOWN but retries, so
                            // three 503s end as CONNECTION_DOWN after about 20 s of sleeping.
                            switch (respCode) {
                                case 200:
                                    status = NetworkConnectivityStatus.CONNECTION_LIVE;
                                    attemptDone = true;
                                    break;
                                case 404:
                                    status = NetworkConnectivityStatus.CONNECTION_DOWN;
                                    attemptDone = true;
                                    break;
                                default:
                                    // other response codes are tried again
                                    status = NetworkConnectivityStatus.CONNECTION_DOWN;
                                    break;
                            }
                        } else {
                            // A connection that is not HTTP cannot be checked with a HEAD request,
                            // so the loop stops with NONE.
                            Log.warning("Incorrect URL to check ISP:" + url);
                            status = NetworkConnectivityStatus.NONE;
                            attemptDone = true;
                        }
                        if (attemptDone) break;
                    } catch( InterruptedException e ) {
                        // Restores the interrupt flag that sleep cleared and keeps the status set
                        // by the previous attempt.
                        Thread.currentThread().interrupt();
                        break;
                    } catch( Exception e ) {
                        // An unknown host is expected when offline, so only other failures get a
                        // stack trace; every failure counts as CONNECTION_DOWN and the loop tries
                        // again.
                        if (!(e instanceof UnknownHostException)) {
                            Log.exception(e);
                        }
                        Log.info("Error while checking ISP:" + e.getMessage());
                        status = NetworkConnectivityStatus.CONNECTION_DOWN;
                    }
                }
            } else {
                Log.warning("No URL was identified");
                status = NetworkConnectivityStatus.NONE;
            }
        } catch (Exception e) {
            if (e instanceof UnknownHostException) {
                Log.info("UnknownHostException while checking ISP:" + e.getMessage());
            } else {
                Log.error(e);
            }
            status = NetworkConnectivityStatus.CONNECTION_DOWN;
        }
        // Reached on every path, including after an interrupt, but it has no effect once destroy
        // has already reported.
        reportStatus(status);
    }

    private void reportStatus(NetworkConnectivityStatus status) {
        ValidationCallback listener;
        synchronized (this) {
            listener = this.listener;
            this.listener = null;
        }
        if (listener != null) {
            listener.onResult(status);
        }
    }

    // Entry point for IspCheckTask, which runs the check on the worker thread.
    static void runCheck(IspConnectivityValidator validator) {
        validator.runCheck();
    }
}
