/*
 * Styles Swing buttons and password fields by setting client properties on them and then
 * installing a new UI delegate, and derives sized fonts through ModernFontSizeSelection. Every
 * apply method sets "JTS_COMPONENT_UI_PROTECTED" first and calls setUI last, so all the properties
 * are already on the component when the delegate is installed. The button variants differ only in
 * the ButtonStyle, ButtonSize and color keys they add. The font methods pick a named size step and
 * either return the scaled font or set it on the component.
 */
package obtator.jtscomponents.plaf.modern;

import java.awt.Font;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.UIManager;

import obtator.jtscomponents.plaf.LauncherPasswordFieldUI;
import obtator.jtscomponents.plaf.modern.AbstractOnOffCheckBox.Settings;
import obtator.trader.common.UiComponents;

public class DefaultModernComponentStyle implements ModernComponentStyle {

    @Override
    public void applyRoundedStyle(AbstractButton button) {
        // Neither ButtonStyle nor ButtonSize is set here, so any value left on the button by an
        // earlier apply call stays in effect under the new delegate.
        button.putClientProperty("JTS_COMPONENT_UI_PROTECTED", true);
        button.setUI(new LauncherModernRoundedButtonUI());
    }

    @Override
    public void applyBorderlessStyle(AbstractButton button) {
        button.putClientProperty("JTS_COMPONENT_UI_PROTECTED", true);
        // Only the style key is written, so a SMALL size set by an earlier applySmallStyle call
        // still applies together with BORDERLESS.
        button.putClientProperty("ButtonStyle", ModernUIUtils.ButtonStyle.BORDERLESS);
        button.setUI(new LauncherModernRoundedButtonUI());
    }

    @Override
    public void applyTextOnlyStyle(AbstractButton button) {
        button.putClientProperty("JTS_COMPONENT_UI_PROTECTED", true);

        button.putClientProperty("ButtonStyle", ModernUIUtils.ButtonStyle.TEXT_ONLY);
        button.setUI(new LauncherModernRoundedButtonUI());
    }

    @Override
    public void applySmallStyle(AbstractButton button) {
        button.putClientProperty("JTS_COMPONENT_UI_PROTECTED", true);
        // Only the size key is set, so the button keeps whatever ButtonStyle it already carries.
        button.putClientProperty("ButtonSize", ModernUIUtils.ButtonSize.SMALL);
        button.setUI(new LauncherModernRoundedButtonUI());
    }

    @Override
    public void applySmallBorderedStyle(AbstractButton button) {
        button.putClientProperty("JTS_COMPONENT_UI_PROTECTED", true);
        button.putClientProperty("ButtonSize", ModernUIUtils.ButtonSize.SMALL);
        button.putClientProperty("ButtonStyle", ModernUIUtils.ButtonStyle.SMALL_BUTTON_WITH_BORDER);
        // Both colors are read from UIManager each time this runs, so they follow the
        // look-and-feel defaults in force at that moment. A key with no entry yields null, and
        // putClientProperty with a null value removes that property.
        button.putClientProperty("hoverOverColor", UIManager.getColor("ModernlanguageHoverOver.border"));
        button.putClientProperty("borderColor", UIManager.getColor("ModernlanguageButton.border"));
        button.setUI(new LauncherModernRoundedButtonUI());
    }

    @Override
    public void applyPasswordFieldStyle(JPasswordField field) {
        // The focus-effect flag is set together with the protection flag before the delegate from
        // the static createUI factory is installed.
        field.putClientProperty("SUPPRESS_FOCUS_EFFECT", true);
        field.putClientProperty("JTS_COMPONENT_UI_PROTECTED", true);
        field.setUI((LauncherPasswordFieldUI) LauncherPasswordFieldUI.createUI(field));
    }

    @Override
    public JCheckBox createCheckBox(Font font) {
        // A new check box is built on every call, with this style, an interned empty string, the
        // FLAT_SSL settings and the same font in both font slots. Focus glow is disabled before it
        // is returned.
        AbstractOnOffCheckBox checkbox = new ModernOnOffCheckBox(this, "".intern(), Settings.FLAT_SSL, font, font);
        checkbox.putClientProperty("DISABLE_FOCUS_GLOW", Boolean.TRUE);
        return checkbox;
    }

    @Override
    public void setSmallFont(JComponent component, Font baseFont) {
        component.setFont(ModernFontSizeSelection.getScaledFont(baseFont, ModernFontSizeSelection.SMALL));
    }

    @Override
    public void setSmallerFont(JComponent component, Font baseFont) {
        component.setFont(ModernFontSizeSelection.getScaledFont(baseFont, ModernFontSizeSelection.SMALLER));
    }

    @Override
    public void setBaseMinusOneFont(JComponent component, Font baseFont) {
        component.setFont(ModernFontSizeSelection.getScaledFont(baseFont, ModernFontSizeSelection.BASE_MINUS_ONE));
    }

    @Override
    public Font getSmallFont(Font baseFont) {
        return ModernFontSizeSelection.getScaledFont(baseFont, ModernFontSizeSelection.SMALL);
    }

    @Override
    public Font getLargeFont(Font baseFont) {
        return ModernFontSizeSelection.getScaledFont(baseFont, ModernFontSizeSelection.LARGE);
    }

    @Override
    public Font getLargerFont(Font baseFont) {
        return ModernFontSizeSelection.getScaledFont(baseFont, ModernFontSizeSelection.LARGER);
    }

    @Override
    public Font getBaseMinusOneFont(Font baseFont) {
        return ModernFontSizeSelection.getScaledFont(baseFont, ModernFontSizeSelection.BASE_MINUS_ONE);
    }

    @Override
    public Font getBasePlusOneFont(Font baseFont) {
        return ModernFontSizeSelection.getScaledFont(baseFont, ModernFontSizeSelection.BASE_PLUS_ONE);
    }

    @Override
    public Font getMinSizedFont(Font baseFont, int size) {
        // The requested size is clamped to a floor of 7, so a size of 5 gives a 7-point font and
        // 12 stays 12.
        return UiComponents.withFontSize(baseFont, Math.max(size, 7));

    }

    @Override
    public void applyIconOnlyStyle(AbstractButton button) {
        button.putClientProperty("JTS_COMPONENT_UI_PROTECTED", true);
        // This follows the same order as the other button styles: the protection flag, then the
        // ICON_ONLY style, then a fresh delegate.
        button.putClientProperty("ButtonStyle", ModernUIUtils.ButtonStyle.ICON_ONLY);
        button.setUI(new LauncherModernRoundedButtonUI());
    }

}
