package obtator.jutils.ibgzenc;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Objects;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.Mac;

/**
 * Reads a file in the ibgzenc format, version 1 (GzipEncryptOutputStream) or version 3
 * (ChunkedEncryptOutputStream), checking every MAC. A wrong key fails with an IOException.
 */
public class DecryptInputStream extends InputStream {

    private static final int BUFFER_SIZE = 16384;

    private final InputStream in; // the plain stream (version 1) or the chunks (version 3)
    private final Cipher cipher;
    private final Mac mac;
    private final Inflater inflater = new Inflater(true);
    private final byte[] singleByte = new byte[1];
    private ChunkedDecryptInputStream chunked; // version 1 only
    private byte[] plain = new byte[0]; // version 3: the current chunk, decrypted and inflated
    private int plainPos;
    private boolean finished;

    public DecryptInputStream(final InputStream in, final byte[] key) throws IOException {
        Objects.requireNonNull(in, "in is null");
        Objects.requireNonNull(key, "key is null");

        final EncryptionHeader header = HeaderReader.create().read(in).build();
        if (header.getMinReaderVersion() > IbgzencVersion.VERSION_3.getValue()) {
            throw new IOException("Unsupported version " + header);
        }
        try {
            cipher = IbgzencConstants.createCipher(Cipher.DECRYPT_MODE, key, header.getNonce());
            mac = IbgzencConstants.createMac(key);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        if (header.getWriterVersion() == IbgzencVersion.VERSION_1.getValue()) {
            chunked = new ChunkedDecryptInputStream(in, mac);
            this.in = new GZIPInputStream(new CipherInputStream(chunked, cipher), BUFFER_SIZE);
        } else {
            this.in = new DataInputStream(in);
        }
    }

    @Override
    public int read() throws IOException {
        final int n = read(singleByte, 0, 1);
        return n == -1 ? -1 : Byte.toUnsignedInt(singleByte[0]);
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        if (chunked != null) {
            final int n = in.read(b, off, len);
            if (n == -1) {
                // gzip stops at its trailer: read the chunks to their end so the MAC is checked
                final byte[] rest = new byte[BUFFER_SIZE];
                while (chunked.getMacBytesRead() == 0 && chunked.read(rest, 0, rest.length) != -1) {
                }
            }
            return n;
        }
        while (plainPos == plain.length) {
            if (finished || !readChunk()) {
                return -1;
            }
        }
        final int n = Math.min(len, plain.length - plainPos);
        System.arraycopy(plain, plainPos, b, off, n);
        plainPos += n;
        return n;
    }

    @Override
    public void close() throws IOException {
        in.close();
        inflater.end();
    }

    /**
     * Reads one version 3 chunk: length, ciphertext, MAC. Returns false at the 0-length chunk.
     */
    private boolean readChunk() throws IOException {
        final DataInputStream data = (DataInputStream) in;
        final int length = data.readInt();
        if (length < 0) {
            throw new IOException("Invalid chunk length: " + length);
        }
        if (length == 0) {
            finished = true;
            return false;
        }
        final byte[] encrypted = new byte[length];
        data.readFully(encrypted);
        final byte[] expected = new byte[mac.getMacLength()];
        data.readFully(expected);
        if (!MessageDigest.isEqual(expected, mac.doFinal(encrypted))) {
            throw new IOException("Error verifying MAC");
        }
        try {
            final byte[] deflated = cipher.doFinal(encrypted);
            inflater.reset();
            plain = new InflaterInputStream(new ByteArrayInputStream(deflated), inflater).readAllBytes();
        } catch (GeneralSecurityException e) {
            throw new IOException("Error decrypting chunk", e);
        }
        plainPos = 0;
        return true;
    }
}
