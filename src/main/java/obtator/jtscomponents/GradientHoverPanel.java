/*
 * Paints a row that, while hovered, fills with a solid shade on its left half and a gradient from
 * that shade to the nearest background on its right half. The constructor lays children out
 * horizontally, runs the given task when the panel is clicked, and registers an application-wide
 * mouse listener that destroy must later remove. Hover state changes only through the static
 * setHovered accessor. No gradient is painted while ItemPopupMenu's shared tag is set.
 */
package obtator.jtscomponents;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

import obtator.jutils.ColorUtils;
import obtator.trader.common.Displayable;

class GradientHoverPanel extends JPanel implements Displayable {

    private boolean hovered = false; // Track hover state
    private static final double SHADE_SCALE = 2.0;
    private static final double SHADE_RATIO = 0.85;

    public GradientHoverPanel(Runnable closeTask) {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        this.setOpaque(false);
        this.setBorder(BorderFactory.createEmptyBorder());

        this.addMouseListener(new RunnableClickListener(this, closeTask));

        // The listener field's initializer has already run at this point, so a non-null listener
        // is registered; it stays registered until destroy is called.
        Toolkit.getDefaultToolkit().addAWTEventListener(globalMouseListener, AWTEvent.MOUSE_EVENT_MASK);
    }


    /**
     * With no tag, uses this panel's background only if the panel is opaque, otherwise climbs the
     * parent chain to the first opaque ancestor; with a tag set, returns this panel's own
     * background without walking.
     */
    private Color findBackground() {
        /*
         * Walk the parent chain to find the closest opaque component's background.
         */
        Component current = this;
        Color cellBG;
        if (ItemPopupMenu.getTag() == null) {
            cellBG = this.isOpaque() ? this.getBackground() : null;
        } else {
            cellBG = this.getBackground();
        }
        while (cellBG == null) {
            if (ItemPopupMenu.getTag() == null) {
                if (current == null) {
                    return cellBG;
                }
                current = current.getParent();
                cellBG = current.isOpaque() ? current.getBackground() : null;
            } else {
                cellBG = current.getBackground();
                break;
            }
        }
        return cellBG;
    }


    @Override
    protected void paintComponent(Graphics g) {
        // Only paint the gradient while hovered
        if ((ItemPopupMenu.getTag() == null) && hovered) {
            Graphics2D g2d = (Graphics2D)g;
            Color oBGColor = findBackground();
            Color gradColorBottom;
            // Light backgrounds get a darker shade and dark ones a brighter one; a white
            // background, for example, yields a solid side of (235, 235, 235).
            if (isLight(oBGColor)) {
                gradColorBottom = darken(oBGColor);
            } else {
                gradColorBottom = ColorUtils.brighten(oBGColor, 50, 255);
            }

            paintGradient(g2d, gradColorBottom, findBackground());
        }

        super.paintComponent(g);
    }

    /**
     * Subtracts 20 from each channel, clamped at 0, so (10, 100, 255) becomes (0, 80, 235); alpha
     * is dropped, so the result is opaque.
     */
    public static Color darken(Color color) {
        return new Color(Math.max(0, color.getRed() - 20), Math.max(0, color.getGreen() - 20),
                Math.max(0, color.getBlue() - 20));
    }



    private void paintGradient(Graphics2D g2d, Color gradColor, Color normalColor) {
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // For a width of 200, the left 100 pixels are solid and the right 100 blend from gradColor
        // to normalColor.
        int half = this.getWidth() / 2;

        g2d.setColor(gradColor);
        g2d.fillRect(0, 0, this.getWidth() - half, this.getHeight());

        g2d.setPaint(new GradientPaint(this.getWidth() - half, 0, gradColor, this.getWidth(), 0, normalColor));
        g2d.fillRect(this.getWidth() - half, 0, this.getWidth(), this.getHeight());
    }

    private static boolean isLight(Color color) {
        // Weighted luma scaled to 0..1: pure red gives 0.299 and counts as dark, while white gives
        // 1.0 and counts as light.
        double luminance = (0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue()) / 255.0;
        return luminance > 0.5;
    }



    @Override
    public void destroy() {
        Toolkit.getDefaultToolkit().removeAWTEventListener(globalMouseListener);
    }

    static boolean isHovered(GradientHoverPanel panel) {
        return panel.hovered;
    }

    static boolean setHovered(GradientHoverPanel panel, boolean hovered) {
        panel.hovered = hovered;
        return hovered;
    }


    /**
     * Application-wide mouse event listener
     */
    private final AWTEventListener globalMouseListener = new OutsideClickListener(this);
}
