/*
 * Shows a look-and-feel info icon in a label sized to a square slightly taller than the icon, and
 * paints a gradient background while the hover listener reports the mouse over it. Static helpers
 * reach into the shared ToolTipManager by reflection on its declared members. They can force an
 * immediate tooltip, hide the current one, or report whether one is showing. hideTooltip asks
 * isTooltipShowing first, so it does nothing while the server bridge reports suppression.
 */
package obtator.jtscomponents;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import obtator.ArgumentProcessor;
import obtator.iserver.ServerBridgeLocator;
import obtator.jtscomponents.plaf.MnemonicTextRenderer;
import obtator.jutils.AppLog;

public class InfoIconLabel extends JLabel {
    private static final int ICON_SIZE = 10;
    private final HoverMouseListener hoverListener = new HoverMouseListener(this);
    /**
     * Stays null until updatePreferredSize runs with an icon; while it is null, the default Swing
     * preferred size is used.
     */
    private Dimension preferredSize = null;

    public InfoIconLabel() {
        super(loadIcon(ICON_SIZE));
        addMouseListener(hoverListener);

        updatePreferredSize();
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        if (font == null) {
            return;
        }
        // The icon is reloaded and the size recomputed only when a non-unit scale factor is active
        // and an icon is present.
        if (getIcon() != null && ArgumentProcessor.getScaleFactor() != 1.0f) {
            setIcon(loadIcon(ArgumentProcessor.scale(ICON_SIZE)));
            updatePreferredSize();
        }
    }

    @Override
    public Dimension getPreferredSize() {
        return preferredSize == null
                ? super.getPreferredSize()
                : preferredSize;
    }

    private void updatePreferredSize() {
        if (getIcon() == null) {
            return;
        }

        Icon icon = getIcon();
        // Example: if scale(2) returns 2, a 10-pixel-high icon yields a 12 by 12 preferred size.
        int dim = icon.getIconHeight() + ArgumentProcessor.scale(2);
        preferredSize = new Dimension(dim, dim);
    }

    private static Icon loadIcon(int iconSize) {
        // UIManager.get returns null for a missing key, which is why the size and setFont paths
        // check getIcon for null.
        Icon icon = (Icon) UIManager.get("ModerninfoIcon");

        return icon;
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (hoverListener.isHovered()) {
            Color first = UIManager.getColor("SmallToolBarButton.lightest");
            Color second = UIManager.getColor("SmallToolBarButton.darkest");
            // If either color is missing, the fill uses whatever paint the Graphics already holds.
            if (first != null && second != null) {
                ((Graphics2D) g).setPaint(new GradientPaint(0, 0, first, 0, getHeight(), second));
            }

            MnemonicTextRenderer.fillBackground(g, 0, 0, getWidth(), getHeight());
        }

        // Painting the icon after the hover fill keeps it on top of the background.
        super.paintComponent(g);
    }

    public static void showTooltipImmediately(MouseEvent evt) {
        try {
            // Setting the manager's showImmediately flag before forwarding the move event skips
            // the initial tooltip delay; a reflection failure is only logged.
            Field showImmediately = ToolTipManager.sharedInstance().getClass().getDeclaredField("showImmediately");

            showImmediately.setAccessible(true);
            showImmediately.set(ToolTipManager.sharedInstance(), true);

            ToolTipManager.sharedInstance().mouseMoved(evt);
        } catch (Exception e) {
            AppLog.e(e);
        }
    }

    public static void hideTooltip() {
        if (isTooltipShowing()) {
            try {
                // hideTipWindow is looked up on the manager's runtime class and invoked
                // reflectively; failures are only logged.
                Method hideTip = ToolTipManager.sharedInstance().getClass().getDeclaredMethod("hideTipWindow");
                hideTip.setAccessible(true);
                hideTip.invoke(ToolTipManager.sharedInstance());
            } catch (Exception ex) {
                AppLog.v("TooltipUpdateKit.hideToolTip exception - " + ex.getMessage());
            }
        }
    }

    public static boolean isTooltipShowing() {
        // Suppression short-circuits to false, which also keeps hideTooltip from acting.
        if (ServerBridgeLocator.getBridge().isSuppressed()) {
            return false;
        }

        boolean tipShowing = false;

        try {
            Field tipShowingField = ToolTipManager.sharedInstance().getClass().getDeclaredField("tipShowing");
            tipShowingField.setAccessible(true);
            // If the field cannot be read, the method reports false.
            tipShowing = tipShowingField.getBoolean(ToolTipManager.sharedInstance());
        } catch (Exception ex) {
            AppLog.v("updateTooltip exception - " + ex);
        }

        return tipShowing;
    }
}
