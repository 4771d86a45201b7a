package obtator.jutils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LogEvent;

/**
 * Keeps the throwables logged lately (through the DiagnosticsAppender) and uploads a report, its
 * title followed by them as plain text, with an HTTP POST to the URL of the system property
 * diagnosticsUrl. Without the property a report is only logged as not sent.
 */
public class DiagnosticsUploader implements IDiagnostics {
    public static final String URL_PROPERTY = "diagnosticsUrl";

    private static final Logger LOG = LogManager.getLogger(DiagnosticsUploader.class);

    private static final int KEPT = 20;

    private final Deque<String> recent = new ArrayDeque<>();

    @Override
    public void logEvent(boolean logged, LogEvent event, Throwable thrown) {
        keep(event.getLevel() + " " + event.getLoggerName() + " " + event.getMessage().getFormattedMessage());
    }

    @Override
    public void logThrowable(Throwable thrown, boolean isError) {
        StringWriter trace = new StringWriter();
        thrown.printStackTrace(new PrintWriter(trace));
        keep(trace.toString());
    }

    private synchronized void keep(String text) {
        if (recent.size() == KEPT) {
            recent.removeFirst();
        }
        recent.addLast(text);
    }

    @Override
    public void send(SLogging.DiagnosticsReport report, boolean silent) {
        String url = System.getProperty(URL_PROPERTY);
        if (url == null || url.isEmpty()) {
            LOG.info("Diagnostics report '" + report.getTitle() + "' not sent: nowhere to send it (-D" + URL_PROPERTY + ")");
            return;
        }
        StringBuilder text = new StringBuilder(report.getTitle()).append('\n');
        synchronized (this) {
            for (String entry : recent) {
                text.append('\n').append(entry);
            }
        }
        try {
            HttpURLConnection connection = new RemoteFile(url).post(text.toString());
            LOG.info("Diagnostics report '" + report.getTitle() + "' sent: HTTP " + connection.getResponseCode());
        } catch (IOException e) {
            LOG.warn("Diagnostics report '" + report.getTitle() + "' not sent to " + url + ": " + e);
        }
    }
}
