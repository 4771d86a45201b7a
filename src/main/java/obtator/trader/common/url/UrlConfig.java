package obtator.trader.common.url;

/**
 * Switches for the server URLs in use.
 */
public class UrlConfig {
    /** Whether a changed server address is written back to jts.ini (IniFile.updateConnectionHost). */
    public static boolean hostUpdateEnabled = true;
}
