/*
 * Forwards logged throwables to an IDiagnostics sink, acting as a log4j appender.
 * LogConfig.addDiagnosticsAppender builds it with no filter and no layout, and attaches it to the
 * root logger at Level.ALL, so every event reaches append. append keeps only events that carry a
 * throwable. It drops those logged with the catching marker and, when a runtime tag is set, those
 * caused by socket closures, then passes the rest to the sink. The runtime tag is read from
 * LogConfig on each call and switches several branches.
 */
package obtator.jutils.logging.config;

import java.io.Serializable;
import java.net.SocketException;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.spi.AbstractLogger;

import obtator.jutils.IDiagnostics;

public class DiagnosticsAppender extends AbstractAppender {
    public static final String CLOSED_BY_REMOTE_HOST_MESSAGE = "Connection closed by remote host";
    public static final String RESET_BY_PEER_MESSAGE = "Connection reset by peer";
    /**
     * Receives the event and its throwable for each forwarded event; it is not null-checked here,
     * and LogConfig skips registration when it is null.
     */
    private final IDiagnostics diagnostics;
    public DiagnosticsAppender(String name, Filter filter,
                               Layout<? extends Serializable> layout, boolean ignoreExceptions,
                               IDiagnostics diagnostics) {
        super(name, filter, layout, ignoreExceptions, Property.EMPTY_ARRAY);
        this.diagnostics = diagnostics;
    }

    /**
     * Synchronized like start and stop, so only one thread at a time runs the two sink calls for
     * an event on this instance.
     */
    @Override
    public synchronized void append(LogEvent event) {
        final String runtimeTag = LogConfig.getRuntimeTag();
        if (!isStarted()) {
            return;
        }
        Throwable thrown = event.getThrown();
        // With a tag set and no throwable attached to the event, the throwable held by the message
        // is used instead, for example when a parameterized message's last argument is an
        // exception.
        if ((runtimeTag != null) && (thrown == null)) {
            thrown = event.getMessage().getThrowable();
        }

        if (thrown != null) {
            if (!isCatchingMarker(event)) {
                if ((runtimeTag == null) || !isConnectionClosed(thrown)) {
                    // WARN counts as an error in every case, but ERROR and FATAL count only while
                    // a tag is set; an ERROR event with no tag gives false.
                    final boolean isError = (event.getLevel() == Level.WARN)
                        || ((runtimeTag != null)
                            && ((event.getLevel() == Level.ERROR)
                                || (event.getLevel() == Level.FATAL)));
                    // The event is handed over before the throwable, in this fixed order for each
                    // forwarded event.
                    this.diagnostics.logEvent(true, event, thrown);
                    this.diagnostics.logThrowable(thrown, isError);
                }
            }
        }
    }

    /**
     * With a tag set, a repeated start returns early, so the debug line and super.start run only
     * once per stopped-to-started change.
     */
    @Override
    public synchronized void start() {
        final String runtimeTag = LogConfig.getRuntimeTag();
        if (runtimeTag != null) {
            if (isStarted()) {
                return;
            }
            LOGGER.debug("Starting '{}' appender...", getName());
        }
        super.start();
    }

    @Override
    public synchronized void stop() {
        final String runtimeTag = LogConfig.getRuntimeTag();
        if (runtimeTag != null) {
            if (isStopped()) {
                return;
            }
            LOGGER.debug("Stopping '{}' appender...", getName());
        }
        super.stop();
    }

    /**
     * Events logged through Logger.catching carry CATCHING_MARKER, and append skips those.
     */
    private boolean isCatchingMarker(LogEvent event) {
        return AbstractLogger.CATCHING_MARKER.equals(event.getMarker());
    }

    /**
     * With no tag, any SocketException counts; with a tag, only one whose message contains either
     * constant counts. For example, "Connection reset by peer" gives true, and a null message
     * gives false.
     */
    private boolean isConnectionClosed(Throwable t) {
        final String runtimeTag = LogConfig.getRuntimeTag();
        if (t instanceof SocketException) {
            if (runtimeTag == null) {
                return true;
            }
            final String msg = t.getMessage();
            if (msg != null) {
                return msg.contains(CLOSED_BY_REMOTE_HOST_MESSAGE)
                    || msg.contains(RESET_BY_PEER_MESSAGE);
            }
        }
        return false;
    }

}
