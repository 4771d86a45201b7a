/*
 * Serializes a frame as a four-byte big-endian kind followed by the payload produced by
 * PrefixedBytes.buildWithPrefix. It also offers static helpers that convert between int or long
 * values and big-endian byte arrays. Packet, DataFrame and ResponseFrame use these helpers to
 * write and read their four-byte header fields.
 */
package obtator.jauthentication;

/**
 * Type-tagged payload frame and big-endian integer conversion helpers.
 */
public class ByteFrame {
    private int kind;
    private PrefixedBytes body;

    public ByteFrame(int kind, byte[] data) {
        this.kind = kind;
        this.body = new PrefixedBytes(data);
    }

    /**
     * The result is sized 4 plus the body length because intToBytes always returns four bytes.
     * When isProduction() is true, the kind fills bytes 0–3 and the body follows from index 4.
     */
    public byte[] toBytes() {
        byte[] kindBytes = intToBytes(this.kind);
        boolean production = ObfuscationFlags.isProduction();
        byte[] bodyBytes = this.body.buildWithPrefix();
        byte[] result = new byte[4 + bodyBytes.length];
        int i = 0;
        while (true) {
            if (i < kindBytes.length) {
                result[i] = kindBytes[i];
                i++;
                if (!production) {
                    break;
                }
                if (production) {
                    continue;
                }
            }
            i = 0;
            break;
        }

        while (i < bodyBytes.length) {
            if (!production) {
                return result;
            }
            result[kindBytes.length + i] = bodyBytes[i];
            i++;
            if (!production) {
                break;
            }
        }

        return result;
    }

    /**
     * Writes the most significant byte first. For example, 0x01020304 gives {1, 2, 3, 4}, and -1
     * gives four 0xFF bytes.
     */
    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) ((value >> 24) & 255);
        bytes[1] = (byte) ((value >> 16) & 255);
        bytes[2] = (byte) ((value >> 8) & 255);
        bytes[3] = (byte) (value & 255);
        return bytes;
    }

    public static byte[] longToBytes(long value) {
        byte[] bytes = new byte[8];
        bytes[0] = (byte) (int) ((value >> 56) & 255L);
        bytes[1] = (byte) (int) ((value >> 48) & 255L);
        bytes[2] = (byte) (int) ((value >> 40) & 255L);
        bytes[3] = (byte) (int) ((value >> 32) & 255L);
        bytes[4] = (byte) (int) ((value >> 24) & 255L);
        bytes[5] = (byte) (int) ((value >> 16) & 255L);
        bytes[6] = (byte) (int) ((value >> 8) & 255L);
        bytes[7] = (byte) (int) (value & 255L);
        return bytes;
    }

    /**
     * Masks each byte with 255 so sign extension cannot spill into the higher bits. It reads only
     * the first four bytes and throws ArrayIndexOutOfBoundsException if fewer exist; it is the
     * inverse of intToBytes.
     */
    public static int bytesToInt(byte[] bytes) {
        return (bytes[0] & 255) << 24 | (bytes[1] & 255) << 16 | (bytes[2] & 255) << 8 | bytes[3] & 255;
    }

    public static long bytesToLong(byte[] bytes) {
        // Each masked byte is widened to long before shifting. An int shifted by 56 would use a
        // shift distance of 24 and put the byte in the wrong place.
        return (long) (bytes[0] & 255) << 56 | (long) (bytes[1] & 255) << 48 | (long) (bytes[2] & 255) << 40
                | (long) (bytes[3] & 255) << 32 | (long) (bytes[4] & 255) << 24 | (long) (bytes[5] & 255) << 16
                | (long) (bytes[6] & 255) << 8 | bytes[7] & 255;
    }
}
