/*
 * Border that draws a one-pixel antialiased rounded outline in the theme outline color at 20%
 * opacity. The corner radius comes from the ButtonSize given at construction. Sizes with rounded
 * sides use a radius that follows the component's scaled font size, and all other sizes use a
 * fixed radius of 8. The border reserves one pixel at the top and reports itself as not opaque.
 */
package obtator.jtscomponents.plaf.modern;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.UIManager;
import javax.swing.border.Border;

import obtator.jtscomponents.plaf.modern.AbstractOnOffCheckBox.Schema;
import obtator.jtscomponents.plaf.modern.ModernUIUtils.ButtonSize;

public class RoundedBorder implements Border {

    private static final int DEFAULT_RADIUS = 8;
    /**
     * The color is read once, when the class loads, so later UIManager changes to this key are not
     * seen by any instance.
     */
    private static final Color OUTLINE_COLOR = UIManager.getColor("ModernButtonoutside.border");

    private final ButtonSize buttonSize;

    public RoundedBorder(ButtonSize buttonSize) {
        this.buttonSize = buttonSize;
    }

    public static int getCornerRadius(ButtonSize buttonSize, Component component) {
        int guard = Schema.getGuard();
        if (guard != 0) {
            return buttonSize.isRoundedSide() ? 1 : 0;
        }
        // Rounded-side sizes take the scaled font size as the arc, giving pill-like ends. Other
        // sizes use 8, or 1 and 0 when the guard is non-zero.
        return buttonSize.isRoundedSide() ? ModernUIUtils.getScaledFontSize(component, buttonSize) : DEFAULT_RADIUS;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Graphics2D g2 = (Graphics2D) g;
        // The original color and antialiasing hint are saved so they can be restored at the end,
        // because the same Graphics goes on to paint the rest of the component.
        Color origColor = g2.getColor();

        Object oldAntialiasing = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Both branches apply the same adjustment, so enabled and disabled components get the same
        // outline color.
        g2.setColor(c.isEnabled() ? ModernColorAdjustment.adjustColor(OUTLINE_COLOR, ModernColorAdjustment.OPACITY_20)
            : ModernColorAdjustment.adjustColor(OUTLINE_COLOR, ModernColorAdjustment.OPACITY_20));

        int cornerRadius = getCornerRadius(buttonSize, c);
        Dimension cornerDimension = new Dimension(cornerRadius, cornerRadius);
        // The rectangle starts at y 0 whatever y is passed. Width and height minus 2 keep the
        // one-pixel stroke inside the component bounds.
        g2.drawRoundRect(x, 0, width - 2, height - 2, cornerDimension.width, cornerDimension.height); // Outline
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntialiasing);
        g2.setColor(origColor);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        // Only the top gets a one-pixel inset; the other sides take no space.
        return new Insets(1, 0, 0, 0);
    }

    @Override
    public boolean isBorderOpaque() {
        return false;
    }
}
