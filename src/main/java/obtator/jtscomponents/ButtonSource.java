package obtator.jtscomponents;

import javax.swing.AbstractButton;

/**
 * Indexed buttons that MnemonicMenu.assignMnemonics keys.
 */
public interface ButtonSource {
    int countItems();

    AbstractButton itemAt(int index);
}
