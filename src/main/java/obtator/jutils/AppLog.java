package obtator.jutils;

import java.awt.EventQueue;
import java.awt.Window;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The application's logging facade over log4j, plus the small text checks the dialogs use.
 */
public class AppLog {
    private static final Logger LOG = LogManager.getLogger(AppLog.class);

    private static volatile boolean loggingEnabled = true;
    private static volatile IDiagnostics diagnostics;
    private static final java.util.Set<java.util.function.Consumer<String>> listeners = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** Stops passing log messages to the listener (null: nothing to stop). */
    public static void removeListener(java.util.function.Consumer<String> listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    // ---- logging

    public static void debug(String msg) {
        if (loggingEnabled) LOG.debug(msg);
    }

    /** Logs the text with %s placeholders filled in (String.format). */
    public static void debug(String format, Object... args) {
        if (loggingEnabled && LOG.isDebugEnabled()) LOG.debug(String.format(format, args));
    }

    public static void info(String msg) {
        if (loggingEnabled) LOG.info(msg);
    }

    public static void warn(String msg) {
        if (loggingEnabled) LOG.warn(msg);
    }

    public static void warn(String msg, Throwable t) {
        if (loggingEnabled) LOG.warn(msg, t);
    }

    public static void warn(Throwable t) {
        if (loggingEnabled) LOG.warn(t.toString(), t);
    }

    public static void error(String msg) {
        if (loggingEnabled) LOG.error(msg);
    }

    public static void error(Throwable t) {
        if (loggingEnabled) LOG.error(String.valueOf(t), t);
    }

    public static void error(String msg, Throwable t) {
        if (loggingEnabled) LOG.error(msg, t);
    }

    public static void v(String msg) {
        debug(msg);
    }

    public static void verbose(String msg) {
        debug(msg);
    }

    public static void log(String msg) {
        info(msg);
    }

    public static void w(String msg) {
        warn(msg);
    }

    public static void warning(String msg) {
        warn(msg);
    }

    /** Logs a state that should not happen, with the stack that led to it. */
    public static void unexpected(String msg) {
        if (loggingEnabled) LOG.warn(msg, new SLogging.Warning(msg));
    }

    public static void e(Throwable t) {
        error(t);
    }

    public static void logException(Throwable t) {
        error(t);
    }

    public static void logError(Throwable t) {
        error(t);
    }

    public static void logError(String msg, Throwable t) {
        error(msg, t);
    }

    /** For CompletableFuture.whenComplete: logs the failure, if any. */
    public static void logFailure(Object result, Throwable t) {
        if (t != null) {
            error(t);
        }
    }

    /** Logs the message as an error when the condition does not hold. */
    public static void check(boolean condition, String msg) {
        if (!condition) {
            error(msg);
        }
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return false;
    }

    public static boolean isTraceEnabled() {
        return true;
    }

    public static boolean isFlagSet() {
        return false;
    }

    public static boolean isFlagClear() {
        return true;
    }

    public static boolean useShortIntervals() {
        return false;
    }

    public static IDiagnostics getDiagnostics() {
        return diagnostics;
    }

    public static void setDiagnostics(IDiagnostics sink) {
        diagnostics = sink;
    }

    /** Nothing is buffered: log events are written as they come. */
    public static void drainPending() {
    }

    // ---- event thread and windows

    /** Runs later on the event thread. */
    public static void execute(Runnable r) {
        EventQueue.invokeLater(r);
    }

    public static void prepareWindow(Window w) {
        w.setLocationRelativeTo(w.getOwner());
    }

    // ---- text

    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean hasText(String s) {
        return !isBlank(s);
    }

    public static boolean hasValue(String s) {
        return !isBlank(s);
    }

    public static boolean isValidInput(String s) {
        return !isBlank(s);
    }

    public static boolean isSameText(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String trimToEmpty(String s) {
        return s == null ? "" : s.trim();
    }

    public static String sanitize(String s) {
        return trimToEmpty(s);
    }

    /** The text with all whitespace removed ("" for null). */
    public static String normalize(String s) {
        return s == null ? "" : s.replaceAll("\\s", "");
    }

    /** True for a non-empty text of digits only. */
    public static boolean isNumeric(String s) {
        if (isBlank(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
