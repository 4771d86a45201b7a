package obtator.jauthentication.crypt;

import obtator.jutils.StringUtils;

/**
 * Holds a copied payload slice, a 4-byte header and its creation time in milliseconds.
 */
class CipherPacket
{
    private final byte[] header;
    private final byte[] payload;
    private final long timestamp;
    
    /**
     * offset is the offset into data and length the payload length. Without session keys, the
     * header comes from headerBytes and stays all zero when headerBytes is null. The header source
     * needs at least 4 bytes.
     */
    public CipherPacket(final byte[] data, final int offset, final int length, final byte[] headerBytes) {
        final StringUtils[] sessionKeys = AuthResult.getSessionKeys();
        this.timestamp = System.currentTimeMillis();
        this.payload = new byte[length];
        this.header = new byte[4];
        byte[] headerSource = data;
        if (sessionKeys == null) {
            if (data != null) {
                System.arraycopy(data, offset, this.payload, 0, this.payload.length);
            }
            headerSource = headerBytes;
        }
        if (sessionKeys == null && headerSource == null) {
            return;
        }
        System.arraycopy(headerSource, 0, this.header, 0, this.header.length);
    }
    
    public long getTimestamp() {
        return this.timestamp;
    }
    
    public byte[] getPayload() {
        return this.payload;
    }
    
    public byte[] getHeader() {
        return this.header;
    }
}
