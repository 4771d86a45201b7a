package obtator.jutils.ibgzenc;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;

import javax.crypto.Mac;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An InputStream which reads content in a chunked format and
 * verifies the MAC written after the terminating 0-length chunk.
 */
public class ChunkedDecryptInputStream extends FilterInputStream {

    private static final Logger logger =
            LogManager.getLogger(ChunkedDecryptInputStream.class);

    private final Mac mac;
    private final byte[] singleByte = new byte[1]; // reusable byte
    /**
     * Reused for every chunk header. ByteBuffer is big-endian by default, so the length is read as
     * a big-endian 4-byte int.
     */
    private final ByteBuffer headerBuffer =
            ByteBuffer.allocate(Integer.SIZE / Byte.SIZE); // 4 bytes
    private int chunkLength; // bytes in chunk
    private int chunkPos; // bytes already read in current chunk
    private int rawBytesRead; // total chunk header bytes read
    private long plainBytesRead; // total chunk content bytes read
    private int macBytesRead; // total MAC bytes read

    /**
     * Creates a new chunked InputStream.
     *
     * @param in     the underlying InputStream
     * @param mac    the Mac to verify the authenticity of the file being read
     */
    public ChunkedDecryptInputStream(final InputStream in,
                                     final Mac mac) {
        super(in);

        Objects.requireNonNull(in, "in is null");
        Objects.requireNonNull(mac, "mac is null");

        this.mac = mac;
    }

    @Override
    public int read() throws IOException {
        final int read = read(singleByte, 0, 1);

        // Byte.toUnsignedInt maps the byte to 0..255, so a 0xFF data byte is not mistaken for end
        // of stream (-1).
        return read != -1 ? Byte.toUnsignedInt(singleByte[0]) : -1;
    }

    @Override
    public int read(final byte[] b, final int off, final int len)
            throws IOException {

        int bread = 0;

        // If we're at the end of the chunk, read the next chunk length
        if (this.chunkPos == 0) {
            // A chunkPos of 0 means the previous chunk was fully consumed, so the next 4 bytes are
            // a length header.
            this.chunkLength = this.readChunkLength();

            // 0-length chunk marks the end, so let's verify the MAC
            if (this.chunkLength == 0) {
                // The MAC covers only chunk contents, not length headers, and follows the 0-length
                // chunk directly, as ChunkMacOutputStream writes it.
                verifyMac();
                return -1;
            }

            this.chunkPos = 0;
        }

        // Read up to end of chunk or full length
        bread = in.read(b, off, Math.min(this.chunkLength - this.chunkPos, len));

        if (bread == -1)
            throw new EOFException("Unexpected end of stream inside chunk");

        // Update MAC with what we read
        mac.update(b, off, bread);
        // Only the bytes actually returned are fed to the MAC, so a short read keeps the MAC in
        // step with the stream.
        this.chunkPos += bread;
        this.plainBytesRead += bread;

        // If we're at the end of the chunk, reset position to 0
        if (this.chunkPos == this.chunkLength)
            this.chunkPos = 0;

        // Return number of bytes read
        return bread;
    }

    public int getRawBytesRead() {
        return rawBytesRead;
    }

    public long getPlainBytesRead() {
        return plainBytesRead;
    }

    public int getMacBytesRead() {
        return macBytesRead;
    }

    private int readChunkLength() throws IOException {
        int bread = in.readNBytes(headerBuffer.array(), 0, headerBuffer.capacity());
        rawBytesRead += bread;

        if (bread < headerBuffer.capacity())
            throw new EOFException("Error reading chunk header");

        // asIntBuffer creates a fresh view at position 0 on each call, so the same 4 bytes are
        // reinterpreted without rewinding headerBuffer.
        int chunkLength = headerBuffer.asIntBuffer().get();

        // A set high bit gives a negative int, which cannot be a byte count.
        if (chunkLength < 0) {
            throw new IOException("Invalid chunk length: " + chunkLength);
        }

        logger.trace("Read chunk length: {}", chunkLength);

        return chunkLength;
    }

    private void verifyMac() throws IOException {
        byte[] expected = new byte[mac.getMacLength()];
        macBytesRead = in.readNBytes(expected, 0, expected.length);

        // Read and verify the MAC
        if (macBytesRead != expected.length)
            throw new IOException("Invalid MAC");

        byte[] actual = mac.doFinal();

        if (!Arrays.equals(expected, actual))
            throw new IOException("Error verifying MAC");
    }

}
