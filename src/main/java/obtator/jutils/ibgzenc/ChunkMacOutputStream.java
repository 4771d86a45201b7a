package obtator.jutils.ibgzenc;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Objects;

import javax.crypto.Mac;

/**
 * Writes data as chunks, each a 4-byte big-endian length followed by the bytes. After that comes a
 * 0-length chunk and one MAC over all chunk contents in order. Lengths are not included in the
 * MAC.
 */
public class ChunkMacOutputStream extends FilterOutputStream {

    private static final int DEFAULT_BUFFER_SIZE = 16384;

    private final Mac mac;
    private final ByteBuffer lengthBuffer =
            ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
    private final byte[] buffer; // buffers data before it is written as a chunk
    private int bufferedCount = 0;
    private boolean finished = false;

    public ChunkMacOutputStream(final OutputStream out, final Mac mac) {
        this(out, mac, DEFAULT_BUFFER_SIZE);
    }

    public ChunkMacOutputStream(final OutputStream out,
                                final Mac mac,
                                final int bufferSize) {
        super(out);

        Objects.requireNonNull(out, "out is null");
        Objects.requireNonNull(mac, "mac is null");

        this.mac = mac;
        this.buffer = new byte[bufferSize];
    }

    @Override
    public void write(final int b) throws IOException {
        // The buffer is flushed only when full, before storing, so chunks built from single-byte
        // writes hold exactly bufferSize bytes.
        if(bufferedCount == buffer.length) {
            flushBuffer();
        }

        buffer[bufferedCount++] = (byte) b;
    }

    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {

        // If writing this data isn't enough to fill the
        // buffer, let's just add it to the buffer.
        if (len < buffer.length - bufferedCount) {

            // Copy the data to hold it for the next write
            System.arraycopy(b, off, buffer, bufferedCount, len);
            bufferedCount += len;
        }

        // Otherwise write the buffer and this data out as one chunk
        else {
            // The test above uses strict less-than, so data that exactly fills the buffer goes out
            // now. A large write gives one chunk of bufferedCount + len bytes, larger than the
            // buffer.
            writeChunk(b, off, len);
        }
    }

    @Override
    public void close() throws IOException {
        finish();
        out.close();
    }

    public void finish() throws IOException {
        // Makes finish idempotent, so close after finish does not append a second terminator and
        // MAC.
        if (finished) {
            return;
        }

        if (bufferedCount > 0) {
            flushBuffer();
        }

        writeChunkLength(0); // 0-length block ends the stream
        out.write(mac.doFinal()); // write out the MAC

        finished = true;
    }

    private void flushBuffer() throws IOException {
        writeChunkLength(bufferedCount);
        out.write(buffer, 0, bufferedCount);
        // The MAC is updated in the order the bytes are written, which a reader must repeat.
        mac.update(buffer, 0, bufferedCount);
        bufferedCount = 0;
    }

    private void writeChunk(final byte[] b,
                            final int off,
                            final int len)
            throws IOException {

        writeChunkLength(bufferedCount + len);

        // Write out the buffer plus the new data.
        out.write(buffer, 0, bufferedCount);
        mac.update(buffer, 0, bufferedCount);
        out.write(b, off, len);
        mac.update(b, off, len);
        bufferedCount = 0;
    }

    private void writeChunkLength(final int length) throws IOException {
        lengthBuffer.asIntBuffer().put(0, length);
        out.write(lengthBuffer.array());
    }

}
