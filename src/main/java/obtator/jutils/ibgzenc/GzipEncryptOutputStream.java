/*
 * Produces an encrypted, compressed stream. The constructor first writes a plaintext header
 * (magic, writer version, minimum reader version and a random IV) straight to the underlying
 * stream. It then builds a pipeline in which written bytes are GZIP-compressed, encrypted by the
 * cipher, and framed by ChunkMacOutputStream into length-prefixed chunks. That framer ends the
 * stream with a zero-length chunk and a MAC over the ciphertext. Every write, flush and close is
 * delegated to the GZIP stream at the head of that chain, so the header is never fed to the MAC.
 */
package obtator.jutils.ibgzenc;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Objects;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.Mac;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An OutputStream which writes a header, then compresses the content
 * with GZIP, encrypts it and writes it in MAC-protected chunks.
 */
public class GzipEncryptOutputStream extends FilterOutputStream {

    private static final Logger logger =
            LogManager.getLogger(GzipEncryptOutputStream.class);

    private static final IbgzencVersion writerVersion =
            IbgzencVersion.VERSION_1;

    private static final IbgzencVersion minReaderVersion =
            IbgzencVersion.VERSION_1;

    private static final int BUFFER_SIZE = 16384;

    /**
     * Filled by SecureRandom once per stream and stored in the header so a reader can set up a
     * matching cipher.
     */
    private final byte[] iv = new byte[16]; // initialization vector (128 bit)
    private final Cipher cipher;
    private final Mac mac;
    private final OutputStream gzipStream;


    /**
     * Creates a new encrypting OutputStream with default chunk size.
     *
     * @param out    the underlying OutputStream
     * @param key    the key to use for encryption
     * @throws IOException  IOException
     */
    public GzipEncryptOutputStream(final OutputStream out,
                                   final byte[] key)
            throws IOException {

        super(out);

        Objects.requireNonNull(out, "out is null");
        Objects.requireNonNull(key, "key is null");

        final SecureRandom random = new SecureRandom();
        random.nextBytes(iv);

        try {
            this.cipher = IbgzencConstants.createCipher(
                    Cipher.ENCRYPT_MODE, key, iv);

            this.mac = IbgzencConstants.createMac(key);

        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }

        // The header must go out before the pipeline is built, because GZIPOutputStream pushes its
        // own gzip header into the chain on construction.
        writeHeader();
        // With syncFlush true, flush() pushes all compressed data so far into the cipher. Closing
        // cascades: the cipher stream finishes and then closes ChunkMacOutputStream, which writes
        // the terminator and MAC before closing out.
        gzipStream = new GZIPOutputStream(
                new CipherOutputStream(
                        new ChunkMacOutputStream(out, mac),
                        cipher),
                BUFFER_SIZE,
                true);
    }

    @Override
    public void write(final int b) throws IOException {
        gzipStream.write(b);
    }

    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
        gzipStream.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        gzipStream.flush();
    }

    @Override
    public void close() throws IOException {
        gzipStream.close();
    }

    /**
     * The buffer is sized to HEADER_LENGTH alone, so that constant must equal the magic length
     * plus two 4-byte ints plus 16 IV bytes. If it is smaller, put overflows; if larger, trailing
     * zero bytes are written.
     */
    private void writeHeader() throws IOException {
        // Calculate the header length
        final ByteBuffer header = ByteBuffer.allocate(
                IbgzencConstants.HEADER_LENGTH);

        header.put(IbgzencConstants.MAGIC);
        header.putInt(writerVersion.getValue());
        header.putInt(minReaderVersion.getValue());
        header.put(iv);

        byte[] headerArray = header.array();
        logger.trace("Writing header [writerVersion={},minReaderVersion={}]...",
                writerVersion,
                minReaderVersion);
        out.write(headerArray);
    }

}
