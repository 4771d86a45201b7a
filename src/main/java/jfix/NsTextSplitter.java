package jfix;

import obtator.jutils.ParamParser;

/**
 * Splits NS message text into its fields.
 */
public class NsTextSplitter extends ParamParser {

    public NsTextSplitter(String text, String delimiter) {
        super(text, delimiter);
    }
}
