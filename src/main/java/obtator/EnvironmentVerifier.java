/*
 * Sets the install4jType system property from the entry point and the processed arguments, but
 * only when the arguments are absent or the installer type is still UNKNOWN. A non-null flow guard
 * then stores an argument array, so later calls take the argument-present path.
 */
package obtator;

import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.autoupdate.AutoUpdateServiceFactory;
import obtator.autoupdate.InstallerType;
import obtator.jutils.StringUtils;

public class EnvironmentVerifier {

    private static final Logger logger = LogManager.getLogger(EnvironmentVerifier.class);

    private static final String I4J_TYPE_SYS_PROP = "install4jType";

    private EnvironmentVerifier() {
    }

    public static void verify(EntryPoint ep) {
        StringUtils[] args = ArgumentProcessor.getArgs();
        // A null entry point throws NullPointerException before anything is logged or set.
        Objects.requireNonNull(ep, "ep is null");
        logger.info("Verifying environment [entryPoint={}]...", ep);
        boolean installer4jConditionNotSet = InstallerType.UNKNOWN.equals(InstallerType.getInstance());
        // With args null the property always ends as the standalone value, because the updatable
        // value written first is overwritten. With args present and the type UNKNOWN, it becomes
        // the updatable value only for TWS_UPDATABLE.
        if (args == null || installer4jConditionNotSet) {
            boolean setIsUpdatable = installer4jConditionNotSet;
            if (args != null) {
                boolean installer4jConditionSet = AutoUpdateServiceFactory.isAutoUpdateEnabled();
                if (installer4jConditionSet) {
                    // This is only a warning; the property is still set below.
                    logger.warn("Running in install4j mode: invalid property value ({}={}).", I4J_TYPE_SYS_PROP, System.getProperty(I4J_TYPE_SYS_PROP));
                }
                setIsUpdatable = EntryPoint.TWS_UPDATABLE.equals(ep);
            }
            if (setIsUpdatable) {
                System.setProperty(I4J_TYPE_SYS_PROP, InstallerType.INSTALL4J_UPDATABLE.value());
                if (args == null) {
                    System.setProperty(I4J_TYPE_SYS_PROP, InstallerType.INSTALL4J_STANDALONE.value());
                }
            } else {
                System.setProperty(I4J_TYPE_SYS_PROP, InstallerType.INSTALL4J_STANDALONE.value());
            }
            logger.info("Installer type set to: {}.", InstallerType.getInstance());
        }
        if (StringUtils.getFlowGuard() != null) { ArgumentProcessor.setArgs(new StringUtils[3]); }
    }

    /**
     * The entry point EnvironmentVerifier.verify is called from.
     */
    public enum EntryPoint {
        TWS_UPDATABLE
    }
}
