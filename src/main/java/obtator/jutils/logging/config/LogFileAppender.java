package obtator.jutils.logging.config;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

import obtator.jutils.ibgzenc.ChunkedEncryptOutputStream;
import obtator.jutils.logging.LogFileType;
import obtator.jutils.logging.LogFiles;

/**
 * Writes the events, encrypted, to a new file prefix.yyyyMMdd.HHmmss.ibgzenc in the log directory
 * (LogFiles.createLogFile), opened when the appender starts and closed when it stops.
 */
public class LogFileAppender extends AbstractAppender {
    private final Path dir;
    private final LogFileType logFileType;
    private final String logKeyId;
    private final byte[] logKey;
    private OutputStream out;

    public LogFileAppender(String name, Layout<? extends Serializable> layout, Path dir,
                           LogFileType logFileType, String logKeyId, byte[] logKey) {
        super(name, null, layout, true, Property.EMPTY_ARRAY);
        this.dir = dir;
        this.logFileType = logFileType;
        this.logKeyId = logKeyId;
        this.logKey = logKey;
    }

    @Override
    public synchronized void start() {
        try {
            final Path file = LogFiles.createLogFile(dir, logFileType, logKeyId);
            out = new ChunkedEncryptOutputStream(Files.newOutputStream(file), logKey, logKeyId);
        } catch (IOException e) {
            error("Error opening an encrypted log in " + dir, e);
        }
        super.start();
    }

    @Override
    public synchronized void append(LogEvent event) {
        if (out == null) {
            return;
        }
        try {
            out.write(getLayout().toByteArray(event));
        } catch (IOException e) {
            error("Error writing the encrypted log", event, e);
        }
    }

    public synchronized void flush() {
        if (out == null) {
            return;
        }
        try {
            out.flush();
        } catch (IOException e) {
            error("Error flushing the encrypted log", e);
        }
    }

    public synchronized void close() {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (IOException e) {
            error("Error closing the encrypted log", e);
        }
        out = null;
    }

    @Override
    public boolean stop(long timeout, TimeUnit timeUnit) {
        close();
        return super.stop(timeout, timeUnit);
    }
}
