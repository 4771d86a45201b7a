package jutils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Decimal format with a pattern, and the shared format for parsing whole numbers.
 */
public class NumberFormatter extends DecimalFormat {

    private static final NumberFormat NUMBER_FORMAT = NumberFormat.getIntegerInstance();

    public NumberFormatter(String pattern) {
        super(pattern);
    }

    public static NumberFormat getNumberFormat() {
        return NUMBER_FORMAT;
    }
}
