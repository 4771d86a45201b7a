package obtator.jclient;

import java.awt.event.KeyEvent;

/**
 * Key layouts of the on-screen keyboard: rows of ten keys.
 */
class NsMessageTypeMap {

    static final NsMessageTypeMap LETTERS_LAYOUT = new NsMessageTypeMap(new KeyModifier[][] {
        keys("1234567890"), keys("qwertyuiop"),
        { key('a'), key('s'), key('d'), key('f'), key('g'), key('h'), key('j'), key('k'), key('l'),
            new StaticTextSource(KeyEvent.VK_BACK_SPACE, "\u2190") },
        { KeyModifier.UP_KEY, key('z'), key('x'), key('c'), key('v'), key('b'), key('n'), key('m'),
            special(KeyEvent.VK_PERIOD, "."), KeyModifier.DOWN_KEY } });

    static final NsMessageTypeMap SPECIAL_LAYOUT = new NsMessageTypeMap(new KeyModifier[][] {
        { special(KeyEvent.VK_MINUS, "-"), special(KeyEvent.VK_EQUALS, "="), special(KeyEvent.VK_OPEN_BRACKET, "["),
            special(KeyEvent.VK_CLOSE_BRACKET, "]"), special(KeyEvent.VK_SEMICOLON, ";"), special(KeyEvent.VK_QUOTE, "'"),
            special(KeyEvent.VK_COMMA, ","), special(KeyEvent.VK_PERIOD, "."), special(KeyEvent.VK_SLASH, "/"),
            special(KeyEvent.VK_BACK_SLASH, "\\") },
        { KeyModifier.UP_KEY, special(KeyEvent.VK_BACK_QUOTE, "`"), special(KeyEvent.VK_SPACE, " "),
            new StaticTextSource(KeyEvent.VK_BACK_SPACE, "\u2190"), KeyModifier.DOWN_KEY } });

    private final KeyModifier[][] rows;

    private NsMessageTypeMap(KeyModifier[][] rows) {
        this.rows = rows;
    }

    KeyModifier[][] getRows() {
        return rows;
    }

    private static KeyModifier key(char c) {
        return new KeyModifier(KeyEvent.getExtendedKeyCodeForChar(c), String.valueOf(c));
    }

    private static KeyModifier[] keys(String chars) {
        KeyModifier[] row = new KeyModifier[chars.length()];
        for (int i = 0; i < row.length; i++) {
            row[i] = key(chars.charAt(i));
        }
        return row;
    }

    private static KeyModifier special(int keyCode, String label) {
        return new StaticTextSource(keyCode, label);
    }
}
