package obtator.feature.welcome.ads;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Shows the ad image scaled to the panel's size.
 */
class AdImageLabel extends JLabel {

    private final AdImagePanel panel;
    private final Image image;

    AdImageLabel(AdImagePanel panel, Icon icon, Image image) {
        super(icon);
        this.panel = panel;
        this.image = image;
    }

    @Override
    public Dimension getPreferredSize() {
        return panel.getScaledSize();
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
    }
}
