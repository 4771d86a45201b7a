/*
 * Provides a hidden warning label with translated text, icon and tooltip that stores itself in its
 * text field's "INDICATOR" client property. Through PreferWidth it tells IndicatorAwarePanelUI
 * whether its width should be left out of the size. The InputMethodAccess argument of the package
 * constructor is not used.
 */
package obtator.jutils.inputmethod;

import javax.swing.JLabel;
import javax.swing.JTextField;

import obtator.ji18n.Translations;
import obtator.jtscomponents.PreferWidth;
import obtator.trader.common.ErrorIcons;

class InputMethodWarningLabel extends JLabel implements PreferWidth {
    private final boolean enabled;

    private InputMethodWarningLabel(JTextField field, boolean z) {
        super(Translations.translate("Input_Method_Warning"));
        boolean state = InputMethods.isActive();
        enabled = z;
        setIcon(ErrorIcons.WARNING.getIcon());
        setVisible(false);
        setToolTipText(Translations.translate("Input_Method_Warning_Tooltip"));
        // When input methods are active, a null field is allowed and simply skips the
        // registration.
        if (state && field == null) {
            return;
        }
        field.putClientProperty("INDICATOR", this);
    }


    private boolean getEnabled() {
        return enabled;
    }


    @Override
    public boolean isIndicatorVisible() {
        // While active: false if not enabled, otherwise true while the label is hidden, so a
        // hidden label adds no width; while inactive it just returns the enabled flag.
        boolean state = InputMethods.isActive();
        boolean v = enabled;
        if (state && !v) {
            return false;
        }
        if (state) {
            v = !isVisible();
        }
        return v;
    }

    InputMethodWarningLabel(JTextField field, boolean enabled, InputMethodAccess access) {
        this(field, enabled);
    }

    static boolean enabledOf(InputMethodWarningLabel label) {
        return label.getEnabled();
    }
}
