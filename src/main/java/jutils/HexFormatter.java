package jutils;

/**
 * Hex dump of bytes for logs, 16 bytes a line.
 */
public final class HexFormatter {

    private HexFormatter() {
    }

    public static String format(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(i % 16 == 0 ? (i == 0 ? "" : "\n") : " ").append(String.format("%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }
}
