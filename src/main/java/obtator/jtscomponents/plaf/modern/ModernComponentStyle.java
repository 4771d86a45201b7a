/*
 * Contract for giving buttons, password fields and check boxes the modern look, and for deriving
 * fonts at named size steps from a base font. The set* methods put the derived font on a component
 * and the get* methods return it. DefaultModernComponentStyle implements it with client properties
 * and ModernFontSizeSelection.
 */
package obtator.jtscomponents.plaf.modern;

import java.awt.Font;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPasswordField;

public interface ModernComponentStyle {
    void applyIconOnlyStyle(AbstractButton button);

    void applyRoundedStyle(AbstractButton button);

    void applyBorderlessStyle(AbstractButton button);

    void applyTextOnlyStyle(AbstractButton button);

    void applySmallStyle(AbstractButton button);

    void applySmallBorderedStyle(AbstractButton button);

    void applyPasswordFieldStyle(JPasswordField field);

    JCheckBox createCheckBox(Font font);

    void setSmallFont(JComponent component, Font baseFont);

    void setSmallerFont(JComponent component, Font baseFont);

    void setBaseMinusOneFont(JComponent component, Font baseFont);

    Font getSmallFont(Font baseFont);

    Font getLargeFont(Font baseFont);

    Font getLargerFont(Font baseFont);

    Font getBaseMinusOneFont(Font original);

    Font getBasePlusOneFont(Font original);

    /**
     * In the default implementation the requested size never goes below 7.
     */
    Font getMinSizedFont(Font original, int size);
}
