/*
 * Serializes a kind-3 packet with a caller-supplied sequence number. The length-prefixed payload
 * is appended after the eight-byte header that Packet.toBytes writes.
 */
package obtator.jauthentication;

public class BytesPacket extends Packet {
    PrefixedBytes payload;

    public BytesPacket(byte[] data, int sequence) {
        super(3, sequence);
        this.payload = new PrefixedBytes(data);
    }

    @Override
    public byte[] toBytes() {
        // The header is eight bytes: kind 3, then the sequence, each a big-endian int.
        byte[] header = super.toBytes();
        boolean testMode = ObfuscationFlags.isTestMode();
        byte[] body = this.payload.buildWithPrefix();
        byte[] result = new byte[header.length + body.length];
        // When isTestMode() is false, the first loop copies the whole header and resets i to 0.
        // The second loop then places the body starting at header.length.
        int i = 0;
        while (true) {
            if (i < header.length) {
                result[i] = header[i];
                i++;
                if (testMode) {
                    break;
                }
                if (!testMode) {
                    continue;
                }
            }
            i = 0;
            break;
        }

        while (i < body.length) {
            if (testMode) {
                return result;
            }
            result[header.length + i] = body[i];
            i++;
            if (testMode) {
                break;
            }
        }

        return result;
    }
}
