package obtator.jutils;

/**
 * The logging facade under its short name (AppLog).
 */
public class Log extends AppLog {

    public static void exception(Throwable t) {
        logException(t);
    }
}
