/*
 * Provides a menu whose items can be given keyboard mnemonics automatically, plus a static routine
 * that assigns mnemonics to any ButtonSource, panels included. The routine walks items in index
 * order and recurses into nested MnemonicMenu items. It records each chosen key in a registry so
 * later items avoid keys already taken. Captions are translated through Translations or a Tag, and
 * component names are set only when naming is enabled.
 */
package obtator.jtscomponents;

import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import obtator.ji18n.Translations;
import obtator.jutils.LocalizedMenuItem;
import obtator.jutils.StringUtils;
import obtator.trader.common.tag.Tag;

public class MnemonicMenu extends JMenu implements ButtonSource {
    /**
     * The caption is shown as given, without translation or component naming.
     */
    public MnemonicMenu(String caption, boolean isWindow) {
        super(caption);
    }

    public MnemonicMenu(String caption) {
        super(Translations.translate(caption));

        if (StringUtils.isComponentNamingEnabled()) {
            // The untranslated caption becomes the component name, so the name does not change
            // with the display language.
            setName(caption);
        }
    }

    public MnemonicMenu(Tag tag) {
        super(tag.getTranslated());

        if (StringUtils.isComponentNamingEnabled()) {
            setName(tag.resolve());
        }
    }

    @Override
    public JMenuItem add(JMenuItem menuItem) {
        return super.add(menuItem);
    }

    /**
     * Assign mnemonics to all elements in the Menu
     */
    public void assignMnemonics() {
        assignMnemonics(this);
    }

    /**
     * Assign mnemonic keys for a specified Menu
     */
    public static void assignMnemonics(ButtonSource src) {
        assignMnemonics(src, false);
    }

    /**
     * The registry is local to one call, so keys are kept distinct only among the items of a
     * single source; each submenu gets its own registry through the recursive call.
     */
    public static void assignMnemonics(ButtonSource src, boolean includeLiteralAmpersand) {
        MnemonicRegistry existingMnemonics = new MnemonicRegistry();
        String currentText;
        Character newMnemonicKey;

        for (int i = 0; i < src.countItems(); i++) {
            AbstractButton item = src.itemAt(i);
            if (item == null) {
                continue;
            }

            if (item instanceof MnemonicMenu) {
                MnemonicMenu ths = (MnemonicMenu) item;
                // The submenu's own items are handled here, but the submenu itself still gets a
                // key from this level's loop below.
                ths.assignMnemonics();
            }

            // keep an existing mnemonic unless reassignment was requested
            if (item.getMnemonic() != 0 && !includeLiteralAmpersand) {
                // Reserving the key keeps items later in the loop from choosing it.
                char c = (char) item.getMnemonic();
                existingMnemonics.add(new Character(c));
                continue;
            }

            currentText = item.getText();
            // Items with no text are skipped and get no mnemonic.
            if (StringUtils.isEmpty(currentText)) {
                continue;
            }

            // try to assign the text's first character
            newMnemonicKey = new Character(currentText.charAt(0));

            // Example: with 'S' already taken, "Save As" rejects 'S', falls through to the word
            // loop and picks 'A'.
            if (existingMnemonics.contains(newMnemonicKey)) {
                newMnemonicKey = null;
            }
            // if the first character was already taken,
            // try the first character of each following word
            if (newMnemonicKey == null) {
                StringTokenizer stringSplit = new StringTokenizer(currentText, " ");
                // The first word is skipped because its initial was just rejected.
                stringSplit.nextToken();
                while (stringSplit.hasMoreTokens()) {
                    String nextWord = stringSplit.nextToken();
                    Character nextChar = new Character(nextWord.charAt(0));
                    if (existingMnemonics.contains(nextChar)) {
                        continue;
                    }
                    newMnemonicKey = nextChar;
                    break;
                }
            }

            // if the first character of each word was already taken,
            // try all other characters except separators and apostrophes
            if (newMnemonicKey == null) {
                // Starting at index 1 skips the first character, already tried; if every candidate
                // is taken, the item is left without a mnemonic.
                for (int j = 1; j < currentText.length(); j++) {
                    char c = currentText.charAt(j);
                    if (c == ' ' || c == '.' || c == '-') {
                        continue;
                    }
                    if (c != 39) // A '
                    {
                        Character charToTest = new Character(c);
                        if (!existingMnemonics.contains(charToTest)) {
                            newMnemonicKey = charToTest;
                            break;
                        }
                    }
                }
            }

            // assign new mnemonic if found
            if (newMnemonicKey != null) {
                // save menu item mnemonic
                item.setMnemonic(newMnemonicKey.charValue());

                // configure underlined character to be displayed
                int index = LocalizedMenuItem.findMnemonicIndex(item.getText(), item.getDisplayedMnemonicIndex());
                item.setDisplayedMnemonicIndex(index);

                // Registering the new key keeps the following items from reusing it.
                existingMnemonics.add(newMnemonicKey);
            }
        }
    }

    @Override
    public void setDisplayedMnemonicIndex(int index) throws IllegalArgumentException {
        // Every displayed-index request, including the one made during assignment, is passed
        // through findMnemonicIndex together with the menu text.
        super.setDisplayedMnemonicIndex(LocalizedMenuItem.findMnemonicIndex(getText(), index));
    }

    @Override
    public int countItems() {
        // These two methods let assignMnemonics treat this menu like any ButtonSource;
        // JMenu.getItem returns null for non-item entries such as separators, which the loop
        // skips.
        return getItemCount();
    }

    @Override
    public AbstractButton itemAt(int pos) {
        return getItem(pos);
    }

}
