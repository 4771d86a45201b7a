package obtator.jutils;

import org.apache.logging.log4j.core.LogEvent;

/**
 * Sink for diagnostics: logged throwables (through the DiagnosticsAppender) and reports.
 */
public interface IDiagnostics {
    void logEvent(boolean logged, LogEvent event, Throwable thrown);

    void logThrowable(Throwable thrown, boolean isError);

    void send(SLogging.DiagnosticsReport report, boolean silent);
}
