package obtator.jutils;

/**
 * Splits a text into the fields between separators. Empty fields are kept; a separator at the
 * very end ends the last field.
 */
public class ParamParser {

    private final String text;

    private final String separator;

    private int position;

    public ParamParser(String text, String separator) {
        this.text = text == null ? "" : text;
        this.separator = separator;
    }

    public boolean hasMoreTokens() {
        return this.position < this.text.length();
    }

    /** The next field, or null when there is none. */
    public String nextToken() {
        if (!hasMoreTokens()) {
            return null;
        }
        int end = this.text.indexOf(this.separator, this.position);
        if (end < 0) {
            end = this.text.length();
        }
        String token = this.text.substring(this.position, end);
        this.position = end + this.separator.length();
        return token;
    }
}
