package obtator.jutils.ibgzenc;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Objects;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Writes a header, then chunks. Each chunk is a 4-byte big-endian ciphertext length, the
 * ciphertext of raw-deflated data, and a MAC over that ciphertext. A 0-length chunk ends the
 * stream.
 */
public class ChunkedEncryptOutputStream extends FilterOutputStream {

    private static final Logger logger =
            LogManager.getLogger(ChunkedEncryptOutputStream.class);

    private static final IbgzencVersion writerVersion =
            IbgzencVersion.VERSION_3;

    private static final IbgzencVersion minReaderVersion =
            IbgzencVersion.VERSION_3;

    public static final int DEFAULT_CHUNK_SIZE = 16384;

    private static final int BUFFER_SIZE = 16384;

    /**
     * nowrap=true yields raw deflate data without a zlib header or checksum. This one Deflater is
     * reset and reused for every chunk.
     */
    private final Deflater deflater =
            new Deflater(Deflater.DEFAULT_COMPRESSION, true);

    private final byte[] iv = new byte[16]; // initialization vector (128 bit)
    private final String keyId;

    private Cipher cipher;
    private final Mac mac;
    private final byte[] singleByte = new byte[1];
    private final ByteBuffer lengthBuffer =
            ByteBuffer.allocate(Integer.SIZE / Byte.SIZE); //4 bytes
    private final ByteArrayOutputStream chunkBuffer;
    private final byte[] plainBuffer;

    private int pendingBytes = 0;

    /**
     * Creates a new encrypting OutputStream with default chunk size.
     *
     * @param out    the underlying OutputStream
     * @param key    the key to use for encryption
     * @param keyId  the ID of the key in the key list used for encryption
     * @throws java.io.IOException  IOException
     */
    public ChunkedEncryptOutputStream(final OutputStream out,
                                      final byte[] key,
                                      final String keyId)
            throws IOException {
        this(out, key, keyId, DEFAULT_CHUNK_SIZE);
    }

    /**
     * Creates a new encrypting OutputStream with the given chunk size.
     *
     * @param out        the underlying OutputStream
     * @param key        the key to use for encryption
     * @param keyId      the ID of the key in the key list used for encryption
     * @param chunkSize  the size of the chunks
     * @throws java.io.IOException  IOException
     */
    public ChunkedEncryptOutputStream(final OutputStream out,
                                      final byte[] key,
                                      final String keyId,
                                      final int chunkSize)
            throws IOException {
        super(out);

        Objects.requireNonNull(out, "out is null");
        Objects.requireNonNull(key, "key is null");
        Objects.requireNonNull(keyId, "keyId is null");

        this.keyId = keyId;

        chunkBuffer = new ByteArrayOutputStream(chunkSize);
        plainBuffer = new byte[chunkSize];

        final SecureRandom random = new SecureRandom();
        random.nextBytes(iv);

        try {
            this.cipher = IbgzencConstants.createCipher(
                    Cipher.ENCRYPT_MODE, key, iv);

            this.mac = IbgzencConstants.createMac(key);

        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }

        writeHeader();
    }

    @Override
    public void write(final int b) throws IOException {
        singleByte[0] = (byte) b;
        write(singleByte, 0, 1);
    }

    @Override
    public void write(final byte[] b, final int off, final int len)
            throws IOException {

        // If writing this data isn't enough to fill the
        // plain buffer, let's just add it to the plain buffer.
        if (len < (plainBuffer.length - pendingBytes)) {

            // Copy the data to hold it for the next write
            System.arraycopy(b, off, plainBuffer, pendingBytes, len);
            pendingBytes += len;
        }

        // Otherwise encrypt the pending bytes together with this data
        else {
            // The test above uses strict less-than, so data that exactly fills the buffer is
            // encrypted now. The chunk size is a threshold, not a cap: with 16384, 16000 pending
            // and a 10000-byte write, one chunk holds 26000 plain bytes.
            encryptChunk(b, off, len);
        }
    }

    @Override
    public void flush() throws IOException {

        // If there are pending bytes in the plain buffer,
        // then we need to flush them out to the output stream
        // before we pass on the flush request.
        if (pendingBytes > 0) {
            // Each flush ends the current chunk, so frequent flushes produce many small chunks,
            // each with its own MAC.
            encryptChunk(null, 0, 0);
        }

        out.flush();
    }

    @Override
    public void close() throws IOException {
        flush();
        // The terminating chunk has no ciphertext and no MAC after it.
        writeChunkLength(0); // 0-length block ends the stream
        out.close();
        deflater.end();
    }

    private void writeHeader() throws IOException {
        // Calculate the header length
        byte[] keyIdBytes = keyId.getBytes(StandardCharsets.US_ASCII);

        // The size must equal what is put below. A smaller size throws BufferOverflowException; a
        // larger one writes trailing zero bytes.
        final ByteBuffer header = ByteBuffer.allocate(
                IbgzencConstants.HEADER_LENGTH
                        + Integer.SIZE / Byte.SIZE
                        + keyIdBytes.length);

        header.put(IbgzencConstants.MAGIC);
        header.putInt(writerVersion.getValue());
        header.putInt(minReaderVersion.getValue());
        header.put(iv);
        // This is the byte count in US-ASCII. Characters outside ASCII are replaced, not rejected.
        header.putInt(keyIdBytes.length);
        header.put(keyIdBytes);

        byte[] headerArray = header.array();
        logger.trace("Writing header [writerVersion={},minReaderVersion={},keyId={}]...",
                writerVersion,
                minReaderVersion,
                keyId);
        out.write(headerArray);
    }

    private void encryptChunk(final byte[] b,
                              final int off,
                              final int len)
            throws IOException {

        // We use a DeflaterOutputStream to compress the data, and we
        // wrap the compressed data up into a chunk in a ByteArrayOutputStream,
        // that we then encrypt and write to the output.
        try (OutputStream deflating = new DeflaterOutputStream(
                chunkBuffer, deflater, BUFFER_SIZE)) {

            // Compress the pending plain bytes
            deflating.write(plainBuffer, 0, pendingBytes);

            // And also this incoming data, if provided
            if (b != null) {
                deflating.write(b, off, len);
            }

        }

        try {
            // Closing the DeflaterOutputStream has finished the deflate stream into chunkBuffer.
            // doFinal returns the cipher to its initialized state, so every chunk is a complete
            // encryption on its own.
            byte[] encrypted = cipher.doFinal(chunkBuffer.toByteArray());

            writeChunkLength(encrypted.length);
            out.write(encrypted);
            // doFinal resets the Mac, so each tag covers only this chunk's ciphertext and not its
            // length field.
            out.write(mac.doFinal(encrypted));

        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw new IOException("Error encrypting chunk");

        } finally {
            // This runs even when encryption fails, so pending data is dropped rather than carried
            // into the next write.
            pendingBytes = 0;
            // Without reset, the next chunk's write fails because the Deflater is already
            // finished. A supplied Deflater is not ended when the DeflaterOutputStream closes.
            deflater.reset();
            chunkBuffer.reset();
        }
    }

    private void writeChunkLength(final int length) throws IOException {
        logger.trace("Writing chunk length: {}", length);
        // put at absolute index 0 writes the big-endian length into lengthBuffer's backing array.
        lengthBuffer.asIntBuffer().put(0, length);
        out.write(lengthBuffer.array());
    }

}
