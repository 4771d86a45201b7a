/*
 * Makes an action button drawn only as a theme-dependent launcher icon, with a rounded button UI,
 * no filled content area, no border and no focus. Its preferred size is exactly the icon's size.
 */
package obtator.jclient;

import java.awt.Dimension;

import javax.swing.Icon;

import trader.common.IconResource;
import obtator.jtscomponents.ActionButton;
import obtator.jtscomponents.plaf.LauncherRoundedButtonUI;
import obtator.jtscomponents.plaf.ThemeManager;
import obtator.trader.action.TraderAction;
import obtator.trader.common.ErrorIcons;

class LauncherIconButton extends ActionButton {
    public LauncherIconButton(TraderAction action) {
        super(action);
        setUI(LauncherRoundedButtonUI.createUI(this));
        setIcon(getThemeIcon().getIcon());
        setAlignmentX(0);
        setAlignmentY(0);
        setContentAreaFilled(false);
        setFocusable(false);
        setBorderPainted(false);
        LauncherRoundedButtonUI.installRoundedStyle(this, true);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // updateUI runs again on a look-and-feel change, so the icon is picked again to match the
        // current theme.
        setIcon(getThemeIcon().getIcon());
    }

    @Override
    public Dimension getPreferredSize() {
        Icon icon = getIcon();
        return icon != null ? new Dimension(icon.getIconWidth(), icon.getIconHeight()) : super.getPreferredSize();
    }

    private IconResource getThemeIcon() {
        // Only the theme name "dark" selects the dark icon; any other name, including null, gets
        // the light one.
        return "dark".equals(ThemeManager.getThemeName()) ? ErrorIcons.LAUNCHER_DARK : ErrorIcons.LAUNCHER_LIGHT;
    }
}
