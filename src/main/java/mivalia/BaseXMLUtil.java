package mivalia;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BaseXMLUtil {

    public static final String LESS_THAN_XML = "&lt;";

    public static final String GREATER_THAN_XML = "&gt;";

    public static final String QUOTE_XML = "&quot;";

    /**
     * "&" must stay first: reverse passes handle it last.
     */
    public static final String[][] XML_TRANSLATIONS = {
            {"&", "&amp;"},
            {"<", LESS_THAN_XML},
            {">", GREATER_THAN_XML},
            {"'", "&apos;"},
            {"\"", QUOTE_XML},
            {"\n", "&#10;"}
        };

    /**
     * Filled in the static block with the first character of each source string, index for index.
     */
    public static final char[] XML_TRANSLATIONS_CHARS = new char[XML_TRANSLATIONS.length];

    /**
     * Both numeric spellings decode to the same character.
     */
    public static final String[][] HTML_TRANSLATIONS = {
            {"'", "&#039;"},
            {"'", "&#39;"},
            {"\\", "&#092;"},
            {"\\", "&#92;"}
        };

    private static int guardState;

    static {
        // State 0 makes guardToken nonzero, so applyTranslations runs every pair.
        setGuardState(0);
        for (int i=0; i<XML_TRANSLATIONS.length; i++) {
            XML_TRANSLATIONS_CHARS[i] = XML_TRANSLATIONS[i][0].charAt(0);
        }
    }

    protected BaseXMLUtil() {
    }

    /**
     * Turns the XML and HTML entities back into their characters; null stays null.
     */
    public static String escape(String s) {
        // Only decodes while the guard state is 0; otherwise the input comes back unchanged.
        int state = getGuardState();
        // The HTML entities are decoded before the XML ones, so "&amp;#39;" becomes "&#39;" and
        // stays so.
        if (state == 0 && s != null) { s = applyTranslations(s, HTML_TRANSLATIONS, 1, 0); }
        if (state == 0 && s != null) { s = applyTranslations(s, XML_TRANSLATIONS, 1, 0); }
        return s;
    }

    public static String applyTranslations(String s, String[][] translations, int from, int to) {
        int token = guardToken();
        // Walking backwards puts "&amp;" last, so "&amp;lt;" yields "&lt;" rather than "<".
        for (int j=translations.length-1; j>=0; j--) {
            // literal replacement, a lone backslash is no valid regex replacement
            s = s.replace(translations[j][from], translations[j][to]);
            // With a token of 0 only the last pair is applied.
            if (token == 0) {
                return s;
            }
        }
        return s;
    }

    public static Iterable<Node> nodeIterable(NodeList nodeList) {
        return new NodeListIterable(nodeList);
    }

    public static Iterable<Node> childNodesOf(Node node) {
        return nodeIterable(node.getChildNodes());
    }

    public static void setGuardState(int state) {
        BaseXMLUtil.guardState = state;
    }

    public static int getGuardState() {
        return guardState;
    }

    public static int guardToken() {
        if (getGuardState() == 0) {
            return 87;
        }
        return 0;
    }
}
