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
     * n is the offset into array and n2 the payload length. Without session keys, the header comes
     * from array2 and stays all zero when array2 is null. The header source needs at least 4
     * bytes.
     */
    public CipherPacket(final byte[] array, final int n, final int n2, final byte[] array2) {
        final StringUtils[] sessionKeys = AuthResult.getSessionKeys();
        this.timestamp = System.currentTimeMillis();
        this.payload = new byte[n2];
        this.header = new byte[4];
        byte[] array3 = array;
        if (sessionKeys == null) {
            if (array != null) {
                System.arraycopy(array, n, this.payload, 0, this.payload.length);
            }
            array3 = array2;
        }
        if (sessionKeys == null && array3 == null) {
            return;
        }
        System.arraycopy(array3, 0, this.header, 0, this.header.length);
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
