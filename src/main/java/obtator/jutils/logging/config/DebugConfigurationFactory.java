package obtator.jutils.logging.config;

import org.apache.logging.log4j.Level;

/**
 * The configuration factory with -Ddebug=true: the root logger takes every level.
 */
public class DebugConfigurationFactory extends DefaultConfigurationFactory {

    public DebugConfigurationFactory() {
        super("Debug", Level.ALL);
    }
}
