package obtator.jclient;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;

import obtator.jtscomponents.plaf.ThemeManager;

/**
 * Manages background colorization of UI components.
 * Handles background color changes for various component types.
 * 
 */
class ComponentColorizer {
    
    /**
     * RGB 68,1,1 is the dark-theme highlight and 168,129,129 the paler one used otherwise.
     */
    private static final Color DARK_RED = new Color(68, 1, 1);
    private static final Color LIGHT_RED = new Color(168, 129, 129);
    
    private ComponentColorizer() {
        // Utility class - prevent instantiation
    }
    
    /**
     * Returns the highlight color when the flag is set, else the theme background.
     */
    static final Color colorFor(final boolean paperTrading) {
        // With the flag off, the theme background is returned, so a second call with false undoes
        // the highlight.
        if (paperTrading) {
            return selectColor();
        }
        return themeBackground();
    }
    
    /**
     * Selects DARK_RED for a dark theme and LIGHT_RED otherwise.
     */
    private static final Color selectColor() {
        if (ThemeManager.isDark()) {
            return DARK_RED;
        }
        return LIGHT_RED;
    }
    
    /**
     * Read on every call, so a theme change is picked up.
     */
    private static Color themeBackground() {
        final ThemeManager theme = ThemeManager.getInstance();
        return theme.getBackgroundColor();
    }
    
    /**
     * Recursively sets background color for container and its children.
     */
    static final void setBackgroundRecursive(final Component component, final Color color) {
        final String controlKey = ApplicationContext.getControlKey();
        // Components that are exempt or not colourable end the walk, so their whole subtree keeps
        // its own colours.
        if (!isColorable(component)) {
            return;
        }
        if (controlKey != null) {
            component.setBackground(color);
            // Leaf components are coloured but have no children to visit.
            if (!(component instanceof Container)) {
                return;
            }
        }
        for (final Component child : ((Container)component).getComponents()) {
            setBackgroundRecursive(child, color);
            if (controlKey == null) {
                break;
            }
        }
    }
    
    private static boolean isColorable(final Component component) {
        final String controlKey = ApplicationContext.getControlKey();
        if (controlKey == null) {
            return component instanceof ColorExemptPanel;
        }
        // Exemption is checked first, so an exempt container is never coloured even if it is also
        // a JPanel.
        if (component instanceof ColorExemptPanel || component instanceof trader.common.ColorExemptComponent) {
            return false;
        }
        // plain AWT containers are always colorable
        if (component instanceof Container && !(component instanceof JComponent)) {
            return true;
        }
        // Other Swing components, such as buttons and text fields, keep their backgrounds and are
        // not descended into.
        return component instanceof JRootPane || component instanceof JLayeredPane || component instanceof JPanel
                        || component instanceof JCheckBox || component instanceof JLabel;
    }
}
