package obtator.feature.welcome.ads;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Opens the ad on a click, with a hand cursor over it.
 */
class AdImageMouseListener extends MouseAdapter {

    private final AdImagePanel panel;

    AdImageMouseListener(AdImagePanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        panel.onAdClicked();
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        panel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
}
