/*
 * Customises a two-label toggle for the trading mode selector. Unselected text and the toggle
 * background come from theme colors, selected text turns white on a dark login background, and
 * paper mode follows whether login dialogs are enabled.
 */
package obtator.jclient;

import java.awt.Color;

import javax.swing.UIManager;

import obtator.jtscomponents.ToggleGroupPanel;

class ModernTradingModeLabel extends ToggleGroupPanel {
    final DemoLoginForm owner;

    ModernTradingModeLabel(DemoLoginForm host, String primaryLabel, String secondaryLabel) {
        super(primaryLabel, secondaryLabel);
        owner = host;
    }

    @Override
    protected Color getUnselectedForeground() {
        return UIManager.getColor("ModerngrayText.foreground03");
    }

    @Override
    protected Color getToggleBackground() {
        return UIManager.getColor("ModernLoginTradingMode.foreground");
    }

    @Override
    protected Color getSelectedForeground() {
        if (owner.isDarkBackground()) {
            return Color.WHITE;
        }

        return super.getSelectedForeground();
    }

    @Override
    protected boolean isPaperMode() {
        return LoginDialogsManager.isDialogEnabled();
    }

}
