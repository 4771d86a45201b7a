/*
 * Decodes raw authentication messages into reusable message objects, and provides big-endian
 * helpers for ints and for length-prefixed strings and byte arrays padded to four-byte boundaries.
 * parse reads a three-int header and takes the second int as the receiver ID. In production mode
 * it resets and fills the one cached instance that matches that ID. Outside production it returns
 * the cached handshake instance without parsing. Because each codec keeps a single instance per
 * message kind, a message returned earlier is overwritten by the next parse of the same kind.
 * readMessageType uses the same helpers to read the fourth header int.
 */
package obtator.jauthentication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import obtator.jutils.AppLog;

public class AuthMessageCodec {  

    /**
     * One reusable instance per message kind; parse resets and refills it in place, so callers
     * must not keep a returned message across parses of the same kind.
     */
    private HandshakeMessage handshakeMessage = new HandshakeMessage();
    private AuthFinishMessage authFinishMessage = new AuthFinishMessage();
    private ErrorMessage errorMessage = new ErrorMessage();
    private ServerMessage serverMessage = new ServerMessage();
    private SmsSecurityCodeMessage smsSecurityCodeMessage = new SmsSecurityCodeMessage();
    private AuthenticationMessage authenticationMessage = new AuthenticationMessage();
    private PingMessage pingMessage = new PingMessage();
    private ChallengeMessage challengeMessage = new ChallengeMessage();

    public AuthMessageCodec() {
        this(false);
    }

    /**
     * The flag goes to setDebug on each of the eight cached messages; the no-argument constructor
     * passes false.
     */
    public AuthMessageCodec(boolean t) {
        handshakeMessage.setDebug(t);
        authFinishMessage.setDebug(t);
        errorMessage.setDebug(t);
        serverMessage.setDebug(t);
        smsSecurityCodeMessage.setDebug(t);
        authenticationMessage.setDebug(t);
        pingMessage.setDebug(t);
        challengeMessage.setDebug(t);
    }

    /**
     * Returns null when the receiver ID matches no case, or when reading or parsing throws, in
     * which case the exception is logged. Each message's parse is given the whole array, header
     * included, not the bytes that remain after the header.
     */
    public AuthMessage parse(byte[] data) {
        AuthMessage out = null;
        boolean p = AuthMessageBase.isProduction();
        
        ByteArrayInputStream is = new ByteArrayInputStream(data);
        try {
            // The first and third header ints are read only to move past them; for a header
            // starting 00 00 00 10, 00 00 00 05, the receiver ID is 5.
            readInt(is);
            // this is the message receiver ID
            int receiverId = readInt(is);
            readInt(is);
            AppLog.verbose("Receiver: " + receiverId);
            if (p) {
                switch (receiverId) {
                case HandshakeMessage.MESSAGE_ID:
                    handshakeMessage.reset();
                    handshakeMessage.parse(data);
                    out = handshakeMessage;
                    break;
                case AuthFinishMessage.messageType:
                    authFinishMessage.reset();
                    authFinishMessage.parse(data);
                    out = authFinishMessage;
                    break;
                case ErrorMessage.MESSAGE_ID:
                    errorMessage.reset();
                    errorMessage.parse(data);
                    out = errorMessage;
                    break;
                case ServerMessage.MESSAGE_TYPE:
                    serverMessage.reset();
                    serverMessage.parse(data);
                    out = serverMessage;
                    break;
                case SmsSecurityCodeMessage.messageType:
                    smsSecurityCodeMessage.reset();
                    smsSecurityCodeMessage.parse(data);
                    out = smsSecurityCodeMessage;
                    break;
                case AuthenticationMessage.MESSAGE_ID:
                    authenticationMessage.reset();
                    authenticationMessage.parse(data);
                    out = authenticationMessage;
                    break;
                case PingMessage.MESSAGE_ID:
                // Receiver ID 781 is sent to the same ping instance as PingMessage.MESSAGE_ID.
                case 781:
                    pingMessage.reset();
                    pingMessage.parse(data);
                    out = pingMessage;
                    break;
                case ChallengeMessage.MESSAGE_ID:
                    challengeMessage.reset();
                    challengeMessage.parse(data);
                    out = challengeMessage;
                    break;
                }
            } else {
                // The header is still read here, but the handshake instance is returned without
                // reset or parse, so it holds whatever it held before.
                out = handshakeMessage;
            }
        } 
        catch (Exception e) {
            AppLog.error(e);
        }
        return out;
    }

    /**
     * The count returned by read is ignored, so if fewer than four bytes arrive, the unfilled
     * bytes stay zero and are decoded as such.
     */
    public static int readInt(InputStream is) throws Exception {
        byte [] bytes = new byte[4];
        is.read(bytes, 0, 4);
        int out = decodeInt(bytes);
        return out;
    }

    /**
     * Writes n most significant byte first; 258 becomes 00 00 01 02.
     */
    public static void writeInt(OutputStream os, int n) throws Exception {
        os.write(intToBytes(n));
    }

    /**
     * The layout is a four-byte length, that many ASCII bytes, then zero to three pad bytes so the
     * field ends on a multiple of four. For length 5 it reads 5 bytes, computes padding 5 % 4 = 1
     * and skips 3 more, consuming 12 bytes in all. Padding is skipped only when the bypass flag is
     * off.
     */
    public static String readString(InputStream is) throws Exception {
        byte [] bytes = new byte[4];
        // read length of string
        is.read(bytes, 0, 4);
        int length = decodeInt(bytes);
        boolean bypass = AuthMessageBase.isBypassed();
        // readExactly throws on a negative length or if the stream ends early.
        byte [] bytes2 = readExactly(is, length);
        String s;
        s = new String(bytes2, "US-ASCII");
        // skip the padding up to a multiple of four bytes
        int padding;
        padding = length % 4;
        if (!bypass) 
            if (padding > 0) {
                is.read(bytes, 0, 4 - padding);
            }
        return s;
    }

    /**
     * With bypass off, null is written as an empty string: length 0 with no padding. For "abc" it
     * writes 00 00 00 03, the three characters, then one zero byte, 8 bytes in all.
     */
    public static void writeString(OutputStream os, String data) throws Exception {
        boolean bypass = AuthMessageBase.isBypassed();
        if (!bypass) 
            if (data == null) {
                data = "";
            }
        byte[] bytes = data.getBytes("US-ASCII");
        os.write(intToBytes(bytes.length));
        os.write(bytes);
        // write redundant bytes at end if needed
        int padding = bytes.length % 4;
        if (!bypass) 
            if (padding <= 0) {
                return;
            }
        byte b [] = new byte[bypass ? padding : 4];
        b[0] = 0;
        b[1] = 0;
        b[2] = 0;
        b[3] = 0;
        // writer just has to write redundant bytes
        os.write(b, 0, 4 - padding);
    }

    /**
     * Same layout as readString, but it returns the raw bytes, and padding is skipped when
     * production mode is on rather than when bypass is off.
     */
    public static byte[] readBytes(InputStream is) throws Exception {
        byte [] lbytes = new byte[4];
        boolean p = AuthMessageBase.isProduction();
        is.read(lbytes, 0, 4);
        int length = decodeInt(lbytes);
        byte[] bytes = readExactly(is, length);
        // skip the padding up to a multiple of four bytes
        int padding;
        padding = length % 4;
        if (p) 
        if (padding > 0) {
            is.read(lbytes, 0, 4 - padding);
        }
        return bytes;
    }

    /**
     * Loops because a single read may return fewer bytes than asked for. Reading goes through a
     * buffer of at most 8192 bytes, so a large declared length is not allocated all at once before
     * the data exists. A length of 0 returns an empty array without reading.
     */
    private static byte[] readExactly(InputStream is, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid length: " + length);
        }
        byte[] chunk = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream buf = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            int n = is.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new EOFException("Expected " + length + " bytes");
            }
            buf.write(chunk, 0, n);
            remaining -= n;
        }
        return buf.toByteArray();
    }

    /**
     * Same framing as writeString for raw bytes; with bypass off, null becomes an empty array. Six
     * bytes are written as length 6, the data, then two zero bytes.
     */
    public static void writeBytes(OutputStream os, byte[] data) throws Exception {
        boolean bypass = AuthMessageBase.isBypassed();
        if (!bypass) 
        if (data == null) {
            data = new byte[0];
        }
        os.write(intToBytes(data.length));
        os.write(data);
        // write redundant bytes at end if needed
        int padding = data.length % 4;
        if (!bypass) 
        if (padding <= 0) {
            return;
        }
        byte b [] = new byte[bypass ? padding : 4];
        b[0] = 0;
        b[1] = 0;
        b[2] = 0;
        b[3] = 0;
        // writer just has to write redundant bytes
        os.write(b, 0, 4 - padding);
    }

    public static byte[] intToBytes(int n) {
        byte out[] = new byte[4];
        encodeInt(n, out);
        return out;
    }

    /**
     * out needs at least four elements; -1 becomes FF FF FF FF.
     */
    public static void encodeInt(int n, byte out[]) {
        out[0] = (byte) (0xFF & (n >> 24));
        out[1] = (byte) (0xFF & (n >> 16));
        out[2] = (byte) (0xFF & (n >> 8));
        out[3] = (byte) (0xFF & n);
    }

    public static int decodeInt(byte[] bytes) {
        return decodeIntAt(bytes, 0);
    }

    /**
     * Each byte is masked with 0xFF so the sign extension of a negative Java byte cannot spill
     * into higher bits; FF 00 00 01 decodes to -16777215. offset + 3 must be inside the array.
     */
    public static int decodeIntAt(byte[] bytes, int offset) {
        return ((bytes[offset + 0] & 0xFF) << 24) 
            | ((bytes[offset + 1] & 0xFF) << 16) 
            | ((bytes[offset + 2] & 0xFF) << 8) 
            | (bytes[offset + 3] & 0xFF);
    }

    /**
     * 
     * @param messageData the raw message bytes
     * @return the encoded message type, or -1 if it cannot be read
     */
    public static int readMessageType(byte[] messageData) {
        // -1 is returned only when reading throws; a ByteArrayInputStream does not throw on a
        // short array, so missing bytes decode as zero instead.
        int out = -1;
        ByteArrayInputStream is = new ByteArrayInputStream(messageData);
        try {
            readInt(is);
            // this is the message receiver ID
            readInt(is);
            readInt(is);
            // The type is the fourth int, after the same three header ints that parse reads.
            out = readInt(is);
        } catch (Exception e) {
            AppLog.error(e);
        }
        return out;
    }
}
