/*
 * Holds the values parsed from one encrypted-stream header: writer version, minimum reader
 * version, a 16-byte nonce, key id and the number of header bytes consumed. It is constructed only
 * from a HeaderReader, whose values it copies once, so later reads on that reader do not change
 * it. A static StringUtils array is also kept here and read by HeaderReader and IbgzencUtil on
 * their calls.
 */
package obtator.jutils.ibgzenc;

import obtator.jutils.StringUtils;

public class EncryptionHeader{
	//static initializer
	private static StringUtils[] registry;	
    static{
		if(getRegistry() != null){
			setRegistry(new StringUtils[5]);
		}
    }
	private final int writerVersion;
	private final int minReaderVersion;
	private final byte[] nonce = new byte[16];

	private final String keyId;
	private final int headerLength;

	EncryptionHeader(final HeaderReader reader) {
		writerVersion = HeaderReader.getWriterVersion(reader);
		minReaderVersion = HeaderReader.getMinReaderVersion(reader);
		keyId = HeaderReader.getKeyId(reader);
		headerLength = HeaderReader.getHeaderLength(reader);
		// The nonce is copied into this object's own 16-byte array instead of sharing the
		// reader's, which the reader refills on each read; both arrays are 16 bytes, so the copy
		// always fits.
		System.arraycopy(HeaderReader.getNonce(reader), 0, nonce, 0, nonce.length);
	}
    
	@Override
	public String toString() {
	    final StringBuilder sb = new StringBuilder();
	    sb.append("[");
	    sb.append("writerVersion=");
	    sb.append(writerVersion);
	    sb.append(",minReaderVersion=");
	    sb.append(minReaderVersion);
	    sb.append(",keyId=");
	    sb.append(keyId);
	    sb.append("]");
	    return sb.toString();
	}

	public int getWriterVersion() {
	    return writerVersion;
	}

	public int getMinReaderVersion() {
	    return minReaderVersion;
	}

	/**
	 * Returns the internal array itself, so a caller writing into it changes this header's nonce.
	 */
	public byte[] getNonce() {
	    return nonce;
	}

	public String getKeyId() {
	    return keyId;
	}

	public int getHeaderLength() {
	    return headerLength;
	}

	public static void setRegistry(final StringUtils[] registry) {
		EncryptionHeader.registry = registry;
	}

	public static StringUtils[] getRegistry() {
		return EncryptionHeader.registry;
	}
}
