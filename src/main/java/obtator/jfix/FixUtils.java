package obtator.jfix;

import java.nio.charset.StandardCharsets;

/**
 * FIX message text helpers. Fields are "tag=value" ended by SOH (0x01); bytes and text map one to
 * one (ISO-8859-1).
 */
public final class FixUtils {

    public static final String SEPARATOR = "\u0001";

    public static final byte SEPARATOR_BYTE = 1;

    private static final byte[] CHECKSUM_FIELD = { SEPARATOR_BYTE, '1', '0', '=' };

    private FixUtils() {
    }

    public static byte[] encode(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    public static String decode(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    public static String decodeRange(byte[] bytes, int offset, int length) {
        return new String(bytes, offset, length, StandardCharsets.ISO_8859_1);
    }

    /**
     * Where the message in bytes[offset, offset + count) ends before its checksum field (10=): the
     * index just after the SOH in front of it; -1 when the message has no checksum field.
     */
    public static int findMessageEnd(byte[] bytes, int offset, int count) {
        for (int i = offset + count - CHECKSUM_FIELD.length; i >= offset; i--) {
            boolean match = true;
            for (int j = 0; j < CHECKSUM_FIELD.length && match; j++) {
                match = bytes[i + j] == CHECKSUM_FIELD[j];
            }
            if (match) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * The index just after the field with the tag (after its SOH), i.e. where the next field
     * starts; -1 when the text has no such field.
     */
    public static int indexOfTag(String message, int tag) {
        String field = tag + "=";
        int start = message.startsWith(field) ? 0 : message.indexOf(SEPARATOR + field);
        if (start < 0) {
            return -1;
        }
        int end = message.indexOf(SEPARATOR, start == 0 ? 0 : start + 1);
        return end < 0 ? -1 : end + 1;
    }
}
