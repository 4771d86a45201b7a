/*
 * Builds log4j appenders and swaps them on the root logger of the current LoggerContext while the
 * program runs. Each add method removes any appender of the same name through removeAppender,
 * builds a new one against the current configuration, starts it, registers it with the
 * configuration and attaches it to the root logger. File appenders are attached at ALL when debug
 * is enabled and at INFO otherwise; the diagnostics and message appenders are always attached at
 * ALL. The static runtimeTag, set in the static initializer and changeable through setRuntimeTag,
 * is read by this class and by the appenders to choose branches. reinitialize installs the
 * configuration factory and reconfigures the context, and the add methods work on whatever
 * configuration the context holds afterwards.
 */
package obtator.jutils.logging.config;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Objects;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.TimeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.appender.rolling.action.Action;
import org.apache.logging.log4j.core.appender.rolling.action.DeleteAction;
import org.apache.logging.log4j.core.appender.rolling.action.IfAccumulatedFileCount;
import org.apache.logging.log4j.core.appender.rolling.action.IfFileName;
import org.apache.logging.log4j.core.appender.rolling.action.PathCondition;
import org.apache.logging.log4j.core.appender.rolling.action.PathSortByModificationTime;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationFactory;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.apache.logging.log4j.core.config.plugins.util.PluginManager;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.core.util.ShutdownCallbackRegistry;
import org.apache.logging.log4j.spi.LoggerContextFactory;

import obtator.iserver.ServerBridgeLocator;
import obtator.jsetting.AppSettings;
import obtator.jutils.IDiagnostics;
import obtator.jutils.Utils;
import obtator.jutils.logging.LogFileType;

public class LogConfig {
    /**
     * The line holds a timestamp, the instance id from the instanceid lookup (empty default after
     * the colon), a left-padded level, the thread name, the message, a newline and any stack
     * trace.
     */
    static final String PATTERN
        = "%date{yyyy-MM-dd HH:mm:ss.SSS} "
        + "[${instanceid:}] "
        + "%-5level [%t] - %msg%n%throwable";
    /**
     * Same as PATTERN, except the minus after the dot keeps only the first 2000 characters of the
     * message and drops the rest.
     */
    static final String PATTERN_TRUNCATED
        = "%date{yyyy-MM-dd HH:mm:ss.SSS} "
        + "[${instanceid:}] "
        + "%-5level [%t] - %.-2000msg%n%throwable";
    /**
     * Inserted into rolled file names, so each rolled file carries its day as eight digits.
     */
    private static final String DATE_SUFFIX = ".%d{yyyyMMdd}";
    /**
     * Serves both as the rollover index bound and as the count of matching rolled files the delete
     * action keeps.
     */
    private static final int MAX_FILES = 6;
    static {
        System.setProperty("log4j2.debug", Boolean.toString(false));
        System.setProperty("log4j.shutdownCallbackRegistry",
                           TwsShutdownCallbackRegistry.class.getName());
        System.setProperty("log4j.shutdownHookEnabled", Boolean.toString(true));
        setRuntimeTag("V75D9b");
    }
    /**
     * Kept from the last reinitialize so that the next call can re-initialize the same context
     * before installing a new factory.
     */
    private static LoggerContext loggerContext;
    private static String runtimeTag;

    private LogConfig() {}

    /**
     * Adds the package of InstanceIdLookup to plugin scanning so ${instanceid:} in the patterns
     * resolves. It then picks the debug or default configuration factory according to
     * isDebugEnabled.
     */
    public static synchronized void reinitialize() {
        PluginManager.addPackage(InstanceIdLookup.class.getPackage().getName());
        if (loggerContext != null) {
            loggerContext.initialize();
        }
        ConfigurationFactory.setConfigurationFactory
            (isDebugEnabled() ? new DebugConfigurationFactory()
                              : new DefaultConfigurationFactory());
        loggerContext = LoggerContext.getContext(false);
        loggerContext.reconfigure(); // a context started before the factory was set keeps its config otherwise
    }

    /**
     * A null file does nothing. Any appender already named "FileAppender" is removed and stopped
     * before the new one, which appends to the absolute path and flushes after each event, is
     * started and attached.
     */
    public static synchronized void addFileAppender(File file) {
        if (file == null) {
            return;
        }
        final String appenderName = FileAppender.class.getSimpleName();
        removeAppender(appenderName);
        final Configuration rootConfig = getRootConfiguration();
        final Appender fileAppender = FileAppender.newBuilder()
            .withFileName(file.getAbsolutePath())
            .withAppend(true)
            .setName(appenderName)
            .withImmediateFlush(true)
            .setIgnoreExceptions(true)
            .withBufferedIo(true)
            .setLayout(createPatternLayout(rootConfig, PATTERN))
            .setConfiguration(rootConfig)
            .build();
        fileAppender.start();
        rootConfig.addAppender(fileAppender);
        rootConfig.getRootLogger().addAppender(fileAppender,
                                               isDebugEnabled() ? Level.ALL : Level.INFO,
                                               null);
    }

    /**
     * With a tag set, a null file is ignored and the existing rolling appender is removed first,
     * so at most one appender with this name is attached.
     */
    public static synchronized void addRollingFileAppender(File file) {
        if (getRuntimeTag() != null) {
            if (file == null) {
                return;
            }
            removeRollingFileAppender();
        }

        final Configuration rootConfig = getRootConfiguration();
        final Layout<? extends Serializable> layout = createPatternLayout(rootConfig, PATTERN);
        final String appenderName = RollingFileAppender.class.getSimpleName();
        final Appender rollingFileAppender = createRollingFileAppender(appenderName,
                                                                       file,
                                                                       layout,
                                                                       rootConfig);
        rollingFileAppender.start();
        rootConfig.addAppender(rollingFileAppender);
        rootConfig.getRootLogger().addAppender(rollingFileAppender,
                                               isDebugEnabled() ? Level.ALL : Level.INFO,
                                               null);
    }

    /**
     * Builds an appender without starting or attaching it. Its name is always
     * "iserver-file-appender", and its OutputFilter decides which events it writes.
     */
    public static Appender createFileAppender(Configuration configuration,
                                              String fileName,
                                              String pattern) {
        return FileAppender.newBuilder()
            .withFileName(fileName)
            .withAppend(true)
            .setName("iserver-file-appender")
            .withImmediateFlush(true)
            .setIgnoreExceptions(true)
            .withBufferedIo(true)
            .setLayout(createPatternLayout(configuration, pattern))
            .setFilter(new OutputFilter())
            .setConfiguration(configuration)
            .build();
    }

    /**
     * The target comes from the iserver.log4j.output system property: unset or empty gives a
     * console appender, and anything else is used as a file path. When the bridge reports live,
     * full messages are written; otherwise messages are truncated to 2000 characters.
     */
    public static Appender createDefaultAppender(Configuration configuration) {
        final String outputDir = System.getProperty("iserver.log4j.output");
        final String pattern = ServerBridgeLocator.getBridge().isLive()
            ? PATTERN
            : PATTERN_TRUNCATED;
        if (Utils.isEmpty(outputDir)) {
            return createConsoleAppender(configuration, new OutputFilter(), pattern);
        } else {
            return createFileAppender(configuration, outputDir, pattern);
        }
    }

    public static synchronized void removeRollingFileAppender() {
        removeAppender(RollingFileAppender.class.getSimpleName());
    }

    /**
     * All four arguments are required and each null raises NullPointerException with its own
     * message. The shutdown hook is registered before the appender starts, so the appender is
     * stopped when the process exits.
     */
    public static synchronized void addLogFileAppender(Path dir,
                                                       LogFileType logFileType,
                                                       String logKeyId,
                                                       byte[] logKey)
            throws IOException {
        Objects.requireNonNull(dir, "dir is null");
        Objects.requireNonNull(logFileType, "logFileType is null");
        Objects.requireNonNull(logKeyId, "logKeyId is null");
        Objects.requireNonNull(logKey, "logKey is null");

        removeAppender(LogFileAppender.class.getSimpleName());
        final Configuration rootConfig = getRootConfiguration();
        final Layout<? extends Serializable> layout;
        layout = createPatternLayout(rootConfig, PATTERN);
        final Appender appender;
        appender = new LogFileAppender(LogFileAppender.class.getSimpleName(),
                                       layout,
                                       dir,
                                       logFileType,
                                       logKeyId,
                                       logKey);
        registerShutdownHook(() -> stopAppender(appender));

        appender.start();
        rootConfig.addAppender(appender);
        rootConfig.getRootLogger().addAppender(appender,
                                               isDebugEnabled() ? Level.ALL : Level.INFO,
                                               null);
        // After the appender is attached, the runtime tag is replaced whenever Utils.current() is
        // non-null, which changes the branches every appender in this package takes from then on.
        if (Utils.current() != null) {
            setRuntimeTag("UHXQd");
        }
    }

    /**
     * Looks up the appender by name and stops it without detaching it. With a tag set, a missing
     * appender makes this a no-op.
     */
    public static synchronized void stopLogFileAppender() {
        final String runtimeTag = getRuntimeTag();
        final Appender appender;
        appender = getRootConfiguration().getAppender(LogFileAppender.class.getSimpleName());
        if ((runtimeTag != null) && (appender == null)) {
            return;
        }
        appender.stop();
    }

    /**
     * The lookup result is cast to LogFileAppender, whose flush is then called. With a tag set, a
     * missing appender makes this a no-op.
     */
    public static synchronized void flushLogFileAppender() {
        final String runtimeTag = getRuntimeTag();
        final LogFileAppender appender;
        appender = (LogFileAppender) getRootConfiguration().getAppender(LogFileAppender.class.getSimpleName());
        if ((runtimeTag != null) && (appender == null)) {
            return;
        }
        appender.flush();
    }

    /**
     * Calls close on the appender found under the LogFileAppender name but leaves it registered.
     * With a tag set, a missing appender makes this a no-op.
     */
    public static synchronized void closeLogFileAppender() {
        final String runtimeTag = getRuntimeTag();
        final LogFileAppender appender;
        appender = (LogFileAppender) getRootConfiguration().getAppender(LogFileAppender.class.getSimpleName());
        if ((runtimeTag != null) && (appender == null)) {
            return;
        }
        appender.close();
    }

    /**
     * A null diagnostics does nothing. The appender has no filter and no layout, has
     * ignoreExceptions true, and is attached at ALL whatever the debug setting.
     */
    public static synchronized void addDiagnosticsAppender(IDiagnostics diagnostics) {
        if (diagnostics == null) {
            return;
        }
        final String appenderName = DiagnosticsAppender.class.getSimpleName();
        removeAppender(appenderName);
        final Configuration rootConfig = getRootConfiguration();
        final Appender appender = new DiagnosticsAppender(appenderName,
                                                          null,
                                                          null,
                                                          true,
                                                          diagnostics);
        appender.start();
        rootConfig.addAppender(appender);
        rootConfig.getRootLogger().addAppender(appender, Level.ALL, null);
    }

    /**
     * A null sink does nothing. Unlike the diagnostics appender, this one gets the PATTERN layout,
     * so the sink can receive formatted lines; it is attached at ALL.
     */
    public static synchronized void addMessageAppender(OkAction sink) {
        if (sink == null) {
            return;
        }
        final String appenderName = MessageAppender.class.getSimpleName();
        removeAppender(appenderName);
        final Configuration rootConfig = getRootConfiguration();
        final Appender appender = new MessageAppender(appenderName,
                                                      null,
                                                      createPatternLayout(rootConfig, PATTERN),
                                                      true,
                                                      sink);
        appender.start();
        rootConfig.addAppender(appender);
        rootConfig.getRootLogger().addAppender(appender, Level.ALL, null);
    }

    /**
     * Monitor interval "0" turns off checking for configuration changes. statusLevel sets the
     * level of log4j's own status messages, and verbosity "disable" silences the builder's plugin
     * output.
     */
    public static Configuration createConfiguration(String name,
                                                    Level level,
                                                    Level statusLevel) {
        final ConfigurationBuilder<BuiltConfiguration> builder;
        builder = ConfigurationBuilderFactory.newConfigurationBuilder();
        return builder.setConfigurationName(name)
            .add(builder.newRootLogger(level))
            .setMonitorInterval("0")
            .setStatusLevel(statusLevel)
            .setVerbosity("disable")
            .build();
    }


    /**
     * UTF-8 is fixed here, so every layout made by this class encodes text the same way whatever
     * the platform default is.
     */
    public static Layout<? extends Serializable> createPatternLayout(Configuration configuration,
                                                                     String pattern) {
        return PatternLayout.newBuilder()
            .withCharset(StandardCharsets.UTF_8)
            .withConfiguration(configuration)
            .withPattern(pattern)
            .build();
    }

    /**
     * Writes to standard output. setFollow(false) keeps the stream held when the appender is built
     * rather than following later System.setOut calls; the caller still has to start and attach
     * it.
     */
    public static Appender createConsoleAppender(Configuration configuration,
                                                 Filter filter,
                                                 String pattern) {
        return ConsoleAppender.newBuilder()
            .setFollow(false)
            .setLayout(createPatternLayout(configuration, pattern))
            .setName(ConsoleAppender.class.getSimpleName())
            .setTarget(ConsoleAppender.Target.SYSTEM_OUT)
            .setFilter(filter)
            .build();
    }

    /**
     * Tracing the code with a tag set, /var/log/app.log gets the file pattern
     * /var/log/app.%d{yyyyMMdd}.log. A dotless name such as /opt/x.y/app gives
     * /opt/x.y/app.%d{yyyyMMdd}, because idx checks the bare name first, so dots in directory
     * names are never used.
     */
    public static Appender createRollingFileAppender(String appenderName,
                                                     File logFile,
                                                     Layout<? extends Serializable> layout,
                                                     Configuration configuration) {
        final String logFileName = logFile.getAbsolutePath();
        final String runtimeTag = getRuntimeTag();
        final int idx = logFile.getName().indexOf('.') == -1 ? -1 : logFileName.lastIndexOf('.');
        // The date suffix goes before the last dot of the file name, or at its end
        final String datePattern;
        if ((idx != -1) && (runtimeTag != null)) {
            datePattern = new StringBuilder(logFileName).insert(idx, DATE_SUFFIX).toString();
        } else {
            if (idx != -1) {
                Utils.touch(new int[3]);
            }
            datePattern = logFileName + DATE_SUFFIX;
        }
        // The interval counts in the smallest unit of the date pattern, which is a day. Modulate
        // aligns rollover to the day boundary, not to one day after start-up.
        final TimeBasedTriggeringPolicy policy = TimeBasedTriggeringPolicy.newBuilder()
            .withInterval(1)
            .withModulate(true)
            .build();
        // Strips the last extension from the bare name and matches rolled names by an eight-digit
        // day. For example, app.log gives the regex app\.[0-9]{8}\.log.
        final String mask = logFile.getName().replaceFirst("[.][^.]+$", "")
            + "\\.[0-9]{8}\\.log";
        // Deletes rolled files beyond the newest MAX_FILES
        final DeleteAction deleteAction;
        // Scans only the log file's own directory (maxDepth 1, no symlink following, not in test
        // mode). Sorting newest-first by modification time is what makes the accumulated-count
        // condition keep the newest MAX_FILES files and delete the older ones.
        deleteAction = DeleteAction.createDeleteAction(logFile.getAbsoluteFile().getParent(),
                                                       false,
                                                       1,
                                                       false,
                                                       new PathSortByModificationTime(true),
                                                       new PathCondition[]{
                IfFileName.createNameCondition(null,
                                               mask,
                                               IfAccumulatedFileCount
                                               .createFileCountCondition(MAX_FILES))
            },
            null,
            configuration);
        // The delete action runs as a custom action after each rollover. stopCustomActionsOnError
        // false lets later actions run after one fails.
        final DefaultRolloverStrategy strategy = DefaultRolloverStrategy.newBuilder()
            .withMin("1")
            .withMax(String.valueOf(MAX_FILES))
            .withFileIndex(String.valueOf(MAX_FILES))
            .withCustomActions(new Action[]{ deleteAction })
            .withStopCustomActionsOnError(false)
            .withConfig(configuration)
            .build();
        return RollingFileAppender.newBuilder()
            .withFileName(logFileName)
            .withFilePattern(datePattern)
            .withAppend(true)
            .setName(appenderName)
            .withBufferedIo(true)
            .withImmediateFlush(true)
            .withPolicy(policy)
            .withStrategy(strategy)
            .setLayout(layout)
            .setIgnoreExceptions(true)
            .setConfiguration(configuration)
            .build();
    }

    /**
     * Boolean.valueOf gives true only for "true" in any letter case, so an unset or other "debug"
     * property falls back to AppSettings.
     */
    private static boolean isDebugEnabled() {
        return Boolean.valueOf(System.getProperty("debug"))
            || AppSettings.getInstance().isEnabled();
    }

    /**
     * Fetches the configuration fresh on each call, so after a reconfigure the add and remove
     * methods act on the new configuration.
     */
    private static Configuration getRootConfiguration() {
        return LoggerContext.getContext(false).getConfiguration();
    }

    /**
     * With a tag set, a missing name is a no-op; otherwise the appender is removed from the
     * configuration map and from the root logger before it is stopped, so new events stop reaching
     * it first.
     */
    private static synchronized void removeAppender(String appenderName) {
        final Configuration rootConfig = getRootConfiguration();
        final String runtimeTag = getRuntimeTag();
        final Appender appender = rootConfig.getAppender(appenderName);
        if (runtimeTag != null) {
            if (appender == null) {
                return;
            }
            rootConfig.getAppenders().remove(appenderName);
            rootConfig.getRootLogger().removeAppender(appenderName);
        }
        appender.stop();
    }

    /**
     * With a tag set, the hook goes to log4j's own callback registry when the factory implements
     * ShutdownCallbackRegistry, and to a JVM shutdown-hook thread otherwise.
     */
    private static void registerShutdownHook(Runnable hook) {
        final String runtimeTag = getRuntimeTag();
        final LoggerContextFactory context = LogManager.getFactory();
        if ((runtimeTag == null) || (context instanceof ShutdownCallbackRegistry)) {
            ((ShutdownCallbackRegistry) context).addShutdownCallback(hook);
            if (runtimeTag != null) {
                return;
            }
        }
        Runtime.getRuntime().addShutdownHook(new Thread(hook));
    }

    private static void stopAppender(Appender appender) {
        appender.stop();
    }


    /**
     * Every appender in this package reads this value on each call, so changing it switches their
     * branches straight away.
     */
    public static void setRuntimeTag(String runtimeTag) {
        LogConfig.runtimeTag = runtimeTag;
    }

    public static String getRuntimeTag() {
        return runtimeTag;
    }

}
