package obtator.jutils.logging.config;

import java.net.URI;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationFactory;
import org.apache.logging.log4j.core.config.ConfigurationSource;

/**
 * Builds the configuration of every logger context: the root logger at INFO with the default
 * appender (LogConfig.createDefaultAppender).
 */
public class DefaultConfigurationFactory extends ConfigurationFactory {
    private final String name;
    private final Level level;

    public DefaultConfigurationFactory() {
        this("Default", Level.INFO);
    }

    protected DefaultConfigurationFactory(String name, Level level) {
        this.name = name;
        this.level = level;
    }

    @Override
    protected String[] getSupportedTypes() {
        return new String[] {"*"};
    }

    @Override
    public Configuration getConfiguration(LoggerContext loggerContext, ConfigurationSource source) {
        return createConfiguration();
    }

    @Override
    public Configuration getConfiguration(LoggerContext loggerContext, String name, URI configLocation) {
        return createConfiguration();
    }

    private Configuration createConfiguration() {
        // build() has initialized the configuration, so the appender added now stays in it
        final Configuration configuration = LogConfig.createConfiguration(name, level, Level.ERROR);
        final Appender appender = LogConfig.createDefaultAppender(configuration);
        appender.start();
        configuration.addAppender(appender);
        configuration.getRootLogger().addAppender(appender, null, null);
        return configuration;
    }
}
