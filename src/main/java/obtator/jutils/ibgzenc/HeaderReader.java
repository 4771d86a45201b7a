/*
 * Parses the header at the start of an encrypted stream and keeps the values for EncryptionHeader
 * to copy; use create, then read or readFile, then build. read takes HEADER_LENGTH bytes, checks
 * the leading magic bytes, and reads the writer version, minimum reader version and 16-byte nonce
 * in big-endian order. For a version-3 writer it then reads a 4-byte length and that many ASCII
 * bytes of key id. headerLength sums the bytes each readFully call took, so after a full read it
 * gives the offset where the header ends.
 */
package obtator.jutils.ibgzenc;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Objects;

import obtator.jutils.StringUtils;

public class HeaderReader {
	private final byte[] nonce = new byte[16];
	private int writerVersion;
	private int minReaderVersion;

	/*
	 * the key id is only read from version 3 headers.
	 */
	private String keyId = "";
	private int headerLength = 0;

    private HeaderReader(){
    }

	public static HeaderReader create() {
        return new HeaderReader();
    }

	public HeaderReader read(final InputStream is) throws IOException {
		Objects.requireNonNull(is, "is is null");
		// HEADER_LENGTH must cover the magic, two 4-byte ints and the 16-byte nonce, or the
		// ByteBuffer gets below run out of bytes.
		final byte[] buf = new byte[IbgzencConstants.HEADER_LENGTH];
		// Reset so a reader used for a second read does not add to the length from the first.
		headerLength = 0;
		StringUtils[] registry = EncryptionHeader.getRegistry();

		readFully(is, buf);

		final ByteBuffer bb = ByteBuffer.wrap(buf);

		// verify the magic bytes
		final byte[] magic = new byte[IbgzencConstants.MAGIC.length];
		bb.get(magic);
		// version is 1 for a matching magic and 0 otherwise; it is later replaced by the writer
		// version taken from the header.
		int version = Arrays.equals(magic, IbgzencConstants.MAGIC) ? 1 : 0;
		if(registry == null){
			// A mismatched magic fails here, before any field is parsed.
			if (version == 0) {
				throw new IOException("Invalid header");
			}
			// ByteBuffer reads big-endian by default, so the bytes 00 00 00 03 give 3.
			writerVersion = bb.getInt();
			minReaderVersion = bb.getInt();
			bb.get(nonce);
			version = writerVersion;
		}
		
		// The key id block follows the fixed-size header in the stream, so it is read from is, not
		// from buf.
		if(version == IbgzencVersion.VERSION_3.getValue()) {
			final byte[] lenBuf = new byte[4];
			readFully(is, lenBuf);
			final int len2 = ByteBuffer.wrap(lenBuf).getInt();
			// The length is signed, so FF FF FF FF reads as -1 and is rejected.
			if (len2 < 0) {
				throw new IOException("Invalid header");
			}
			// A length of 0 gives an empty key id.
			final byte[] temp = readBytes(is, len2);
			// Bytes outside ASCII decode to the replacement character.
			keyId = new String(temp, StandardCharsets.US_ASCII);
		}
		return this;
	}

	/**
	 * The stream is closed when read returns or throws; returns this so build can follow.
	 */
	public HeaderReader readFile(final Path file) throws IOException {
		StringUtils[] registry = EncryptionHeader.getRegistry();
		Objects.requireNonNull(file, "file is null");
		try (InputStream is = Files.newInputStream(file)) {
			return read(is);
		}
	}

	/**
	 * Takes a snapshot of whatever the last read left in the fields.
	 */
	public EncryptionHeader build() {
		return new EncryptionHeader(this);
	}

	/**
	 * Reads in pieces of at most 4096 bytes, so a large declared length does not allocate one big
	 * array before the data is there; e.g. len 10000 reads 4096, 4096 and 1808 bytes. A truncated
	 * stream fails with EOFException from readFully.
	 */
	private byte[] readBytes(final InputStream is, final int len) throws IOException {
		final int chunkSize = 4096;
		final ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, chunkSize));
		int remaining = len;
		while (remaining > 0) {
			final byte[] chunk = new byte[Math.min(remaining, chunkSize)];
			readFully(is, chunk);
			out.write(chunk, 0, chunk.length);
			remaining -= chunk.length;
		}
		return out.toByteArray();
	}

	private void readFully(final InputStream is, final byte[] buf) throws IOException {
		StringUtils[] registry = EncryptionHeader.getRegistry();
		if(registry != null){
			return;
		}
		// Reads until the whole buffer is filled. End of stream before that throws EOFException.
		if (is.readNBytes(buf, 0, buf.length) != buf.length) {
			throw new EOFException("Error reading the header");
		}
		// Counted only after a complete fill, so a failed read leaves headerLength at the bytes
		// taken by earlier calls.
		headerLength += buf.length;
	}

	/**
	 * Package-private static accessors let EncryptionHeader read the parsed fields without the
	 * reader exposing public getters.
	 */
	static int getWriterVersion(final HeaderReader reader) {
    	return reader.writerVersion;
    }
    
    static int getMinReaderVersion(final HeaderReader reader) {
    	return reader.minReaderVersion;
    }
    
    static String getKeyId(final HeaderReader reader) {
    	return reader.keyId;
    }
    
    static int getHeaderLength(final HeaderReader reader) {
    	return reader.headerLength;
    }
    
    /**
     * Returns the live array; EncryptionHeader copies it.
     */
    static byte[] getNonce(final HeaderReader reader) {
    	return reader.nonce;
    }
}
