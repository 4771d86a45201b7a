package obtator.jutils.logging;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.EnumSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import obtator.jutils.ibgzenc.IbgzencUtil;

public class LogFilesTest {
    private static final byte[] KEY = "0123456789abcdef".getBytes();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Path file(String name, int daysAgo) throws Exception {
        final Path file = folder.getRoot().toPath().resolve(name);
        Files.write(file, new byte[] {1});
        Files.setLastModifiedTime(file, FileTime.from(LocalDate.now().minusDays(daysAgo)
            .atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant()));
        return file;
    }

    private Path encrypted(String keyId) throws Exception {
        final Path file = LogFiles.createLogFile(folder.getRoot().toPath(), LogFileType.API_ENCRYPTED, keyId);
        try (OutputStream out = Files.newOutputStream(file)) {
            IbgzencUtil.encrypt(new ByteArrayInputStream(new byte[0]), out, KEY, keyId);
        }
        return file;
    }

    @Test
    public void listsAndPurgesByDateTypeAndKey() throws Exception {
        final Path dir = folder.getRoot().toPath();
        final Path today = file("launcher.log", 0);
        final Path old = file("launcher.20200101.log", 3);
        final Path older = file("launcher.20190101.log", 8);
        final Path gateway = file("gateway.20190101.log", 8);
        final Path k1 = encrypted("k1");
        final Path k2 = encrypted("k2");
        assertTrue(k1.getFileName().toString().matches("api\\.\\d{8}\\.\\d{6}\\.ibgzenc"));

        assertEquals(Set.of(today), LogFiles.listLogs(dir, LogFileType.TWS, ""));
        assertEquals(Set.of(old), LogFiles.listLogsOn(dir, LogFileType.TWS, "", LocalDate.now().minusDays(3)));
        assertEquals(Set.of(today, old), LogFiles.listRecentLogs(dir, LogFileType.TWS, null));
        assertEquals(Set.of(k2), LogFiles.listLogs(dir, LogFileType.API_ENCRYPTED, "k2"));
        assertEquals(Set.of(k1, k2), LogFiles.listLogsSince(dir, EnumSet.of(LogFileType.API_ENCRYPTED), "", 1));
        assertEquals(Set.of(), LogFiles.listLogsSince(dir, EnumSet.noneOf(LogFileType.class), "", 30));

        LogFiles.purgeMainLogs(dir, true, false);
        assertTrue(Files.exists(old));
        assertFalse(Files.exists(older));
        assertTrue(Files.exists(gateway));
        LogFiles.purgeLogs(dir, EnumSet.of(LogFileType.TWS, LogFileType.GATEWAY), 1);
        assertEquals(Set.of("launcher.log", k1.getFileName().toString(), k2.getFileName().toString()),
            Set.of(dir.toFile().list()));
    }

    @Test
    public void logCryptoRoundTrip() throws Exception {
        final ByteArrayOutputStream file = new ByteArrayOutputStream();
        try (OutputStream out = LogCrypto.encryptStream(file, KEY)) {
            out.write("a log line\n".getBytes());
        }
        try (InputStream in = LogCrypto.decryptStream(new ByteArrayInputStream(file.toByteArray()), KEY)) {
            assertEquals("a log line\n", new String(in.readAllBytes()));
        }
    }
}
