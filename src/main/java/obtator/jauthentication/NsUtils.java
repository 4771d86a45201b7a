package obtator.jauthentication;

import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Constants and helpers of the NS framing: "#%#%", a 4-byte big-endian body length, then the body.
 */
public final class NsUtils {

    private static final Logger logger = LogManager.getLogger(NsUtils.class);

    /** Bytes in front of the body: the marker and the length. */
    public static final int LENGTH_OFFSET = 8;

    public static final String DELIMITER = ";";

    private NsUtils() {
    }

    /** The body text of a whole frame of the given length. */
    public static String decodeText(byte[] frame, int length) {
        return new String(frame, LENGTH_OFFSET, length - LENGTH_OFFSET, StandardCharsets.ISO_8859_1);
    }

    public static void log(String text, Throwable t, boolean secure) {
        if (t != null) {
            logger.error(text, t);
        } else if (secure) {
            logger.info(text);
        } else {
            logger.debug(text);
        }
    }
}
