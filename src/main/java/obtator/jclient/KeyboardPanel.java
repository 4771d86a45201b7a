/*
 * Builds an on-screen keyboard as two cards, one for letters and one for special characters, each
 * a grid of key labels ten columns wide. A single shift key object and a single special-character
 * key object are shared by both cards. Pressing shift flips a flag and walks the panel with a text
 * refresh visitor so key captions can follow the new state, and switchCard flips between the
 * cards. The constructor must create the two key objects before building the grids, since
 * createKey hands out their labels.
 */
package obtator.jclient;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import obtator.trader.common.UiComponents;
import obtator.trader.common.traverse.TraverserFactory;

public class KeyboardPanel extends JPanel {

    private static final String LETTERS_CARD = "letters";
    private static final String SPECIAL_CARD = "special";
    private final ActionIconBase shiftKey;
    private final ActionIconBase specialCharKey;
    private final CardLayout cardLayout;
    private boolean shiftPressed;

    private JPanel buildKeyGrid(NsMessageTypeMap keyLayout) {
        // Zero rows with ten columns lets the grid add as many rows as the keys need; a 25-key
        // layout gives three rows.
        GridLayout layout = new GridLayout(0, 10, 1, 1);
        JPanel keyContainer = new JPanel(layout);
        keyContainer.setBackground(new Color(0, 0, 0, 0));
        for (KeyModifier[] row: keyLayout.getRows()) {
            for (KeyModifier key: row) {
                keyContainer.add(createKey(key));
            }
        }
        JPanel alignedContainer = UiComponents.createBorderPanel(keyContainer, BorderLayout.NORTH);
        alignedContainer.setOpaque(false);
        return alignedContainer;
    }

    private JComponent createKey(KeyModifier key) {
        if (key == KeyModifier.DOWN_KEY) {
            return specialCharKey.createLabel();
        }

        if (key == KeyModifier.UP_KEY) {
            return shiftKey.createLabel();
        }

        JLabel button = (new CharacterKeyIcon(this, key, key)).createKeyButton();
        return button;
    }

    public KeyboardPanel() {
        shiftKey = new ShiftKeyIcon(this, "ModernKeyboardshift");
        specialCharKey = new SpecialCharKeyIcon(this, "ModernKeyboardspecialChar");
        cardLayout = new CardLayout();
        shiftPressed = false;
        setOpaque(false);
        setLayout(cardLayout);
        add(buildKeyGrid(NsMessageTypeMap.LETTERS_LAYOUT), "letters");
        add(buildKeyGrid(NsMessageTypeMap.SPECIAL_LAYOUT), "special");
    }

    private void onShiftPressed() {
        shiftPressed = !shiftPressed;
        TraverserFactory.detach(new TextRefreshVisitor(this), this).traverse();
    }

    static void pressShift(KeyboardPanel panel) {
        panel.onShiftPressed();
    }

    static boolean isShiftPressed(KeyboardPanel panel) {
        return panel.shiftPressed;
    }

    /** Shows the other card: letters or special characters. */
    static void switchCard(KeyboardPanel panel) {
        panel.cardLayout.next(panel);
    }

    @Override
    public Dimension getMaximumSize() {
        return super.getMinimumSize();
    }
}
