/*
 * Holds a byte array and builds a new array with the array's length, encoded by
 * ByteFrame.intToBytes, in front of a copy of its bytes. The length is taken at construction,
 * where a null array throws.
 */
package obtator.jauthentication;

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
        byte[] prefix = ByteFrame.intToBytes(length);
        byte[] result = new byte[prefix.length + length];
        for (int i = 0; i < prefix.length; i++) {
            result[i] = prefix[i];
        }
        for (int i = 0; i < length; i++) {
            result[prefix.length + i] = data[i];
        }
        return result;
    }
}
