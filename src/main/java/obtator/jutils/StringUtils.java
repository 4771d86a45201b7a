package obtator.jutils;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Catch-all helpers: string checks, the event thread, the platform, and the static token holders
 * the login classes share.
 */
public class StringUtils {
    private static final Logger LOG = LogManager.getLogger(StringUtils.class);

    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

    /** Runs the stages handed to it on the event thread. */
    public static final Executor UI_EXECUTOR = EventQueue::invokeLater;

    private static final StringUtils INSTANCE = new StringUtils();

    private static int[] checkToken;
    private static int[] flowGuard;
    private static int[] guard;
    private static int[] startupFlag;
    private static int[] flowState;
    private static int[] state;
    private static int[] flags;
    private static int[] marker;

    // ---- strings

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isEmpty(char[] s) {
        return s == null || s.length == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || isBlank(s.toString());
    }

    public static boolean hasText(String s) {
        return !isBlank(s);
    }

    public static boolean isValidText(String s) {
        return !isBlank(s);
    }

    public static boolean isNull(Object o) {
        return o == null;
    }

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean isEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean equalsSafe(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** True when the text equals the pattern, ignoring case. */
    public static boolean matches(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    public static String trim(String s) {
        return s == null ? null : s.trim();
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String toSafeString(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    /** The text with all whitespace removed ("" for null). */
    public static String clean(String s) {
        return s == null ? "" : s.replaceAll("\\s", "");
    }

    /** The trimmed text, line breaks as HTML breaks ("" for null). */
    public static String normalize(String s) {
        return s == null ? "" : s.trim().replace("\n", "<br>");
    }

    public static String toDisplayText(String s) {
        return normalize(s);
    }

    /** An account name as a subtype suffix: "_" plus the name, or "" without one. */
    public static String toSuffix(String s) {
        return isEmpty(s) ? "" : "_" + s;
    }

    public static String wrapHtml(String s) {
        if (s != null && s.startsWith("<html>")) {
            return s;
        }
        return "<html>" + nullToEmpty(s).replace("\n", "<br>") + "</html>";
    }

    public static boolean containsMarker(String s) {
        return isNotEmpty(s);
    }

    /** The text with {0}, {1}... replaced by the arguments. */
    public static String format(String text, Object... args) {
        if (text == null || args == null) {
            return text;
        }
        String result = text;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }

    /** The text with every token replaced by the value. */
    public static String format(String text, String token, String value) {
        return formatMessage(text, token, value);
    }

    public static String formatMessage(String text, String token, String value) {
        return text == null ? null : text.replace(token, nullToEmpty(value));
    }

    /** The parts between separators, trimmed; none for an empty text. */
    public static List<String> split(String s, String separator) {
        List<String> parts = new ArrayList<String>();
        if (isEmpty(s)) {
            return parts;
        }
        int start = 0;
        int idx;
        while ((idx = s.indexOf(separator, start)) >= 0) {
            parts.add(s.substring(start, idx).trim());
            start = idx + separator.length();
        }
        parts.add(s.substring(start).trim());
        return parts;
    }

    public static String join(String separator, Collection<?> items) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (Object item : items) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(item);
            }
        }
        return sb.toString();
    }

    /** A version number that was never given (Integer.MAX_VALUE). */
    public static boolean isUnset(int value) {
        return value == Integer.MAX_VALUE;
    }

    public static boolean isSet(int value) {
        return value != 0;
    }

    public static <T extends Throwable> T findCause(Throwable t, Class<T> type) {
        for (Throwable c = t; c != null; c = c.getCause()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c.getCause() == c) {
                break;
            }
        }
        return null;
    }

    // ---- platform

    public static boolean isWindows() {
        return OS_NAME.startsWith("windows");
    }

    public static boolean isMac() {
        return OS_NAME.startsWith("mac");
    }

    public static boolean isMacOsX() {
        return OS_NAME.startsWith("mac os x");
    }

    public static boolean isLinux() {
        return OS_NAME.startsWith("linux");
    }

    public static boolean isComponentNamingEnabled() {
        return true;
    }

    public static boolean isLegacyMode() {
        return false;
    }

    public static boolean isSilent() {
        return false;
    }

    /** Read-only mode: the session went read-only (its token is in the read-only form). */
    public static boolean isReadOnly() {
        obtator.jauthentication.LoginState token = obtator.jauthentication.AuthenticationHandler.getSessionToken();
        return token != null && token.getTokenType() == obtator.jauthentication.TokenType.TWSRO;
    }

    public static boolean isServerBuild() {
        return false;
    }

    public static boolean isServerEnabled() {
        return false;
    }

    /** The wide-layout header logo is shown. */
    public static boolean hasText() {
        return true;
    }

    public static void beep() {
        Toolkit.getDefaultToolkit().beep();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void ensureLoaded() {
    }

    // ---- event thread

    public static void runLater(Runnable r) {
        EventQueue.invokeLater(r);
    }

    public static void invokeLater(Runnable r) {
        EventQueue.invokeLater(r);
    }

    public static void invokeLaterOnEdt(Runnable r) {
        EventQueue.invokeLater(r);
    }

    public static void dispatch(Runnable r) {
        EventQueue.invokeLater(r);
    }

    /** Runs at once when already on the event thread, else later on it. */
    public static void invokeOnEdt(Runnable r) {
        if (EventQueue.isDispatchThread()) {
            r.run();
        } else {
            EventQueue.invokeLater(r);
        }
    }

    /** Runs on the event thread and waits for it to finish. */
    public static void runAndWait(Runnable r) {
        if (EventQueue.isDispatchThread()) {
            r.run();
            return;
        }
        try {
            EventQueue.invokeAndWait(r);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            LOG.error("Task failed on the event thread", e.getCause());
        }
    }

    /** Runs on a new background thread. */
    public static void runAsync(Runnable r) {
        Thread t = new Thread(r, "Async-" + r.getClass().getSimpleName());
        t.setDaemon(true);
        t.start();
    }

    public static void centerWindow(Window w) {
        w.setLocationRelativeTo(null);
    }

    public static void positionWindow(Window w) {
        w.setLocationRelativeTo(w.getOwner());
    }

    // ---- shared instance

    public static StringUtils getInstance() {
        return INSTANCE;
    }

    /** The display choices stored in the ini file (UI/displayOptions). */
    public obtator.jclient.DisplayOptions getDisplayOptions() {
        return new obtator.jclient.DisplayOptions(obtator.jsetting.IniFile.getSingleString("UI", "displayOptions", ""));
    }

    /** The client's state kept in the ini file: the display choices. */
    public obtator.jclient.DisplayOptions getClientState() {
        return getDisplayOptions();
    }

    /** The settings in force; read-only mode is isReadOnly(). */
    public StringUtils getSettings() {
        return this;
    }

    public static StringUtils instance() {
        return INSTANCE;
    }

    /** A state that is switched on and off, e.g. a second-factor step under way. */
    public static final class Flag {
        private volatile boolean active;

        public void setActive(boolean active) {
            this.active = active;
        }
    }

    private final Flag tokenAuthState = new Flag();

    public Flag getTokenAuthState() {
        return tokenAuthState;
    }

    /** Client events, logged as they happen. */
    public static final class EventSink {
        public void fire(obtator.jclient.ClientEvent event) {
            LOG.info("Client event " + event);
        }
    }

    private final EventSink eventSink = new EventSink();

    public EventSink getEventSink() {
        return eventSink;
    }

    public static StringUtils current() {
        return INSTANCE;
    }

    public static StringUtils getContext() {
        return INSTANCE;
    }

    public boolean isQaMode() {
        return false;
    }

    // ---- token holders

    public static int[] getCheckToken() {
        return checkToken;
    }

    public static void setCheckToken(int[] value) {
        checkToken = value;
    }

    public static int[] getFlowGuard() {
        return flowGuard;
    }

    public static void setFlowGuard(int[] value) {
        flowGuard = value;
    }

    public static int[] getGuard() {
        return guard;
    }

    public static void setGuard(int[] value) {
        guard = value;
    }

    public static int[] getStartupFlag() {
        return startupFlag;
    }

    public static void setStartupFlag(int[] value) {
        startupFlag = value;
    }

    public static int[] getFlowState() {
        return flowState;
    }

    public static void setFlowState(int[] value) {
        flowState = value;
    }

    public static int[] getState() {
        return state;
    }

    public static void setState(int[] value) {
        state = value;
    }

    public static int[] getFlags() {
        return flags;
    }

    public static void setFlags(int[] value) {
        flags = value;
    }

    public static int[] currentMarker() {
        return marker;
    }

    public static void setMarker(int[] value) {
        marker = value;
    }

    public static int[] getGuardFlag() {
        return null;
    }

    public static int[] getDefault() {
        return null;
    }

    public static int[] getShared() {
        return null;
    }

    public static int[] getSession() {
        return null;
    }

    public static int[] getActiveSession() {
        return null;
    }

    public static int[] getElevatedUser() {
        return null;
    }

    public static int[] getTestContext() {
        return null;
    }

    public static void init(int[] value) {
    }

    public static void update(int[] value) {
    }

    public static void reset(int[] value) {
    }

    public static void reserve(int[] value) {
    }

    public static void touch(int[] value) {
    }

    public static void process(int[] value) {
    }

    public static void check(int[] value) {
    }

    public static void checkValues(int[] value) {
    }
}
