package obtator.jutils.ibgzenc;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.Test;

public class IbgzencUtilTest {
    private static final byte[] KEY = "0123456789abcdef".getBytes();
    private static final byte[] OTHER_KEY = "fedcba9876543210".getBytes();

    /** Over two chunks, so chunking and the MACs of each are read back. */
    private static byte[] data() {
        final byte[] data = new byte[40000];
        new Random(1).nextBytes(data);
        return data;
    }

    private static byte[] decrypt(byte[] file, byte[] key) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        IbgzencUtil.decrypt(new ByteArrayInputStream(file), out, key);
        return out.toByteArray();
    }

    private static void assertRefused(byte[] file, byte[] key) {
        try {
            decrypt(file, key);
            fail("decrypted with the wrong key");
        } catch (IOException expected) {
        }
    }

    @Test
    public void version3RoundTripAndWrongKey() throws Exception {
        final ByteArrayOutputStream file = new ByteArrayOutputStream();
        IbgzencUtil.encrypt(new ByteArrayInputStream(data()), file, KEY, "key-7");
        assertArrayEquals(data(), decrypt(file.toByteArray(), KEY));
        assertEquals("key-7", HeaderReader.create().read(new ByteArrayInputStream(file.toByteArray())).build().getKeyId());
        assertRefused(file.toByteArray(), OTHER_KEY);
    }

    @Test
    public void version1RoundTripAndWrongKey() throws Exception {
        final ByteArrayOutputStream file = new ByteArrayOutputStream();
        try (OutputStream out = new GzipEncryptOutputStream(file, KEY)) {
            out.write(data());
        }
        assertArrayEquals(data(), decrypt(file.toByteArray(), KEY));
        assertRefused(file.toByteArray(), OTHER_KEY);
        // a changed byte near the end (the MAC) is refused although gzip has all its data
        final byte[] tampered = file.toByteArray();
        tampered[tampered.length - 1] ^= 1;
        assertRefused(tampered, KEY);
    }

    @Test
    public void isEncryptedFile() throws Exception {
        final Path plain = Files.createTempFile("plain", ".log");
        final Path encrypted = Files.createTempFile("enc", IbgzencUtil.EXTENSION);
        Files.write(plain, data());
        try (OutputStream out = Files.newOutputStream(encrypted)) {
            IbgzencUtil.encrypt(new ByteArrayInputStream(new byte[0]), out, KEY, "k");
        }
        assertFalse(IbgzencUtil.isEncryptedFile(plain));
        assertTrue(IbgzencUtil.isEncryptedFile(encrypted));
        assertArrayEquals(new byte[0], decrypt(Files.readAllBytes(encrypted), KEY));
    }
}
