/*
 * Base class for the packets and frames in this package. It holds a kind (default 3) and a
 * sequence (default 0) and serializes them as two big-endian ints, eight bytes in all. Subclasses
 * append their payload after this header, and the response frames fill the sequence through
 * setSequence while parsing.
 */
package obtator.jauthentication;

public class Packet {
    private int kind = 3;
    private int sequence = 0;

    public int getKind() {
        return this.kind;
    }

    public int getSequence() {
        return this.sequence;
    }

    public Packet() {
    }

    public Packet(int kind, int sequence) {
        this.kind = kind;
        this.sequence = sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * Serializes kind and sequence as two big-endian ints.
     */
    public byte[] toBytes() {
        // For example, kind 3 and sequence 7 give 00 00 00 03 00 00 00 07 when isProduction() is
        // true.
        byte[] kindBytes = ByteFrame.intToBytes(this.kind);
        byte[] sequenceBytes = ByteFrame.intToBytes(this.sequence);
        boolean production = ObfuscationFlags.isProduction();
        byte[] result = new byte[kindBytes.length + sequenceBytes.length];
        // The first loop copies the kind and then resets i to 0, so the second loop reads the
        // sequence from its start and writes it at index 4 onward.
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

        while (i < sequenceBytes.length) {
            if (!production) {
                return result;
            }
            result[kindBytes.length + i] = sequenceBytes[i];
            i++;
            if (!production) {
                break;
            }
        }

        return result;
    }
}
