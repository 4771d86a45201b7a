package obtator.jutils.logging.config;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import obtator.jutils.IDiagnostics;
import obtator.jutils.SLogging;
import obtator.jutils.ibgzenc.IbgzencUtil;
import obtator.jutils.logging.LogFileType;
import obtator.jutils.logging.LogFiles;

public class LogConfigTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static final Logger LOG = LogManager.getLogger(LogConfigTest.class);
    private static final Properties SAVED = (Properties) System.getProperties().clone();
    private static Path logDir;

    @BeforeClass
    public static void configure() throws Exception {
        // a dotted directory: the rolled name must still be launcher.yyyyMMdd.log
        logDir = folder.newFolder("settings.dir").toPath();
        System.setProperty("jtsConfigDir", logDir.toString());
        LogConfigurator.configure();
    }

    @AfterClass
    public static void restore() {
        System.setProperties(SAVED);
    }

    @Test
    public void configureWritesDailyRollingLog() throws Exception {
        LOG.info("started");
        final RollingFileAppender appender = LoggerContext.getContext(false).getConfiguration()
            .getAppender(RollingFileAppender.class.getSimpleName());
        assertEquals(logDir.resolve("launcher.%d{yyyyMMdd}.log").toString(), appender.getFilePattern());
        final String text = Files.readString(logDir.resolve("launcher.log"));
        assertTrue(text, text.contains("[" + ProcessHandle.current().pid() + "] INFO  [" + Thread.currentThread().getName() + "] - started"));
        LOG.debug("not at INFO");
        assertFalse(Files.readString(logDir.resolve("launcher.log")).contains("not at INFO"));
    }

    @Test
    public void encryptedLogThroughAppender() throws Exception {
        final byte[] key = "0123456789abcdef".getBytes();
        final Path dir = logDir.resolve("enc");
        LogConfig.addLogFileAppender(dir, LogFileType.TWS_ENCRYPTED, "k9", key);
        LOG.info("secret line");
        LogConfig.closeLogFileAppender();
        final Set<Path> files = LogFiles.listLogs(dir, LogFileType.TWS_ENCRYPTED, "k9");
        assertEquals(1, files.size());
        final ByteArrayOutputStream plain = new ByteArrayOutputStream();
        try (InputStream in = Files.newInputStream(files.iterator().next())) {
            IbgzencUtil.decrypt(in, plain, key);
        }
        assertTrue(plain.toString().contains("INFO  [" + Thread.currentThread().getName() + "] - secret line"));
    }

    @Test
    public void diagnosticsAndMessageAppenders() {
        final List<String> messages = new ArrayList<>();
        final List<Throwable> errors = new ArrayList<>();
        LogConfig.addMessageAppender(messages::add);
        LogConfig.addDiagnosticsAppender(new IDiagnostics() {
            public void logEvent(boolean logged, LogEvent event, Throwable thrown) {
            }

            public void logThrowable(Throwable thrown, boolean isError) {
                assertTrue(isError);
                errors.add(thrown);
            }

            public void send(SLogging.DiagnosticsReport report, boolean silent) {
            }
        });
        final IOException failure = new IOException("disk");
        LOG.warn("write failed", failure);
        LOG.error("gone", new SocketException("Connection reset by peer"));
        LOG.catching(new IOException("caught"));
        assertEquals(List.of(failure), errors);
        assertTrue(messages.get(0).contains("WARN  [" + Thread.currentThread().getName() + "] - write failed"));
    }
}
