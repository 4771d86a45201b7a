/*
 * Holds a label and an input-method indicator as cards of one CardLayout so that only one shows at
 * a time, with an empty "NONE" card to show nothing. The InputMethodAccess argument of the package
 * constructor is not used.
 */
package obtator.jutils.inputmethod;

import java.awt.CardLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

class IndicatorPanel extends JPanel {
    private final boolean indicatorShown;

    private IndicatorPanel(JLabel label, boolean z) {
        super(new CardLayout(0, 0));
        setOpaque(false);
        boolean f = InputMethods.isSuppressed();
        indicatorShown = z;
        add("ANOTHER", label);
        add("INDICATOR", IndicatorListener.createLabel(z));
        add("NONE", new JLabel());
        if (f) {
            // When suppressed, the panel keeps the first card added ("ANOTHER") and the basic
            // panel UI.
            return;
        }
        if (z) {
            setUI(new IndicatorAwarePanelUI(this));
        }
        ((CardLayout) getLayout()).last(this);
    }


    private boolean getIndicatorShown() {
        return indicatorShown;
    }

    IndicatorPanel(JLabel label, boolean z, InputMethodAccess access) {
        this(label, z);
    }

    static boolean indicatorShownOf(IndicatorPanel panel) {
        return panel.getIndicatorShown();
    }
}
