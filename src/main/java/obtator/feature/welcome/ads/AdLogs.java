package obtator.feature.welcome.ads;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The ads' shared logger.
 */
public final class AdLogs {

    private static final Logger LOG = LogManager.getLogger("ads");

    private AdLogs() {
    }

    public static Logger getLogger() {
        return LOG;
    }
}
