package obtator.jauthentication;

/**
 * Serializes the bytes behind a length prefix from ByteFrame.intToBytes. The length is fixed at
 * construction and the array is held by reference.
 */
class PrefixedBytes {

    private int length;
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    PrefixedBytes(byte[] data) {
        this.length = data.length;
        this.data = data;
    }

    byte[] buildWithPrefix() {
        byte[] oprefix = ByteFrame.intToBytes(length);
        byte[] obuf = new byte[oprefix.length + length];
        for (int ic = 0; ic < oprefix.length; ic++) {
            obuf[ic] = oprefix[ic];
        }
        for (int ic = 0; ic < length; ic++) {
            obuf[oprefix.length + ic] = data[ic];
        }
        return obuf;
    }
}
