package obtator.jtscomponents.plaf.modern;

import java.awt.Font;

import javax.swing.UIManager;

/**
 * The switch check box of the modern style; its on/off text uses the style's small font.
 */
public class ModernOnOffCheckBox extends AbstractOnOffCheckBox {
    private final ModernComponentStyle style;
    private final Font textFont;

    public ModernOnOffCheckBox(ModernComponentStyle style, String text, Settings settings, Font font, Font textFont) {
        super(text, settings, font);
        this.style = style;
        this.textFont = textFont;
    }

    @Override
    public Font createTextFont() {
        // Also called from the super constructor, before the fields are set.
        Font base = textFont != null ? textFont : UIManager.getFont("CheckBox.font");
        return style == null ? base : style.getSmallFont(base);
    }

    @Override
    public boolean isTextShown() {
        return true;
    }
}
