/*
 * Exposes a panel's buttons as a ButtonSource so that MnemonicMenu's shared mnemonic assignment
 * can run over them. Item counting and indexed lookup are delegated to a ButtonLookup built around
 * this panel.
 */
package obtator.jtscomponents;

import java.awt.LayoutManager;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

public class ButtonPanel extends JPanel implements ButtonSource {
    private final ButtonLookup lookup;

    public ButtonPanel() {
        this.lookup = new ButtonLookup(this);
    }

    public ButtonPanel(LayoutManager mgr) {
        super(mgr);
        this.lookup = new ButtonLookup(this);
    }

    /**
     * @see obtator.jtscomponents.MnemonicMenu#assignMnemonics
     */
    public void assignMnemonics() {
        MnemonicMenu.assignMnemonics(this);
    }

    @Override
    public AbstractButton itemAt(int pos) {
        return lookup.itemAt(pos);
    }

    @Override
    public int countItems() {
        return lookup.countItems();
    }

}
