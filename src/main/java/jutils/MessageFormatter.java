package jutils;

import java.nio.charset.StandardCharsets;

/**
 * Readable form of a FIX message for logs: SOH shown as '|'.
 */
public final class MessageFormatter {

    private MessageFormatter() {
    }

    public static String format(byte[] message) {
        return message == null ? "null" : formatRange(message, 0, message.length);
    }

    public static String formatRange(byte[] message, int offset, int count) {
        return new String(message, offset, count, StandardCharsets.ISO_8859_1).replace('\u0001', '|');
    }
}
