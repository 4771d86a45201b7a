package obtator.download.util;

/**
 * The connect (primary) and read (secondary) timeouts of a transfer, in milliseconds.
 */
final class ByteReader {

    private final int primaryOption;
    private final int secondaryOption;

    ByteReader(int primaryOption, int secondaryOption) {
        this.primaryOption = primaryOption;
        this.secondaryOption = secondaryOption;
    }

    int getPrimaryOption() {
        return primaryOption;
    }

    int getSecondaryOption() {
        return secondaryOption;
    }
}
