/*
 * Serializes a password as a kind-3, sequence-0 packet: the eight-byte Packet header followed by
 * the password bytes wrapped in a PrefixedBytes. getBytes() uses the platform default charset, so
 * a non-ASCII password can encode differently from one machine to another.
 */
package obtator.jauthentication;

public class PasswordPacket extends Packet {
    private PrefixedBytes payload;

    /**
     * A null password throws NullPointerException at getBytes.
     */
    public PasswordPacket(String password) {
        super(3, 0);
        this.payload = new PrefixedBytes(password.getBytes());
    }

    @Override
    public byte[] toBytes() {
        byte[] header = super.toBytes();
        boolean production = ObfuscationFlags.isProduction();
        byte[] body = this.payload.buildWithPrefix();
        // When isProduction() is true, the header fills the first eight bytes and the body follows
        // starting at header.length.
        byte[] result = new byte[header.length + body.length];
        int i = 0;
        while (true) {
            if (i < header.length) {
                result[i] = header[i];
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

        while (i < body.length) {
            if (!production) {
                return result;
            }
            result[header.length + i] = body[i];
            i++;
            if (!production) {
                break;
            }
        }

        return result;
    }
}
