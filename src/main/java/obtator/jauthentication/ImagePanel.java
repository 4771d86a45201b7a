/*
 * Panel whose preferred and minimum sizes equal the size of its image, and which paints that image
 * centered in whatever space it receives. setImage, paintComponent and both size getters
 * synchronize on the panel, so a paint never combines the image from one call with the size from
 * another.
 */
package obtator.jauthentication;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import obtator.trader.common.UiComponents;

/**
 * Panel that paints an image centered, scaled by the owner's scale factor.
 */
class ImagePanel extends JPanel {
    private BufferedImage image;
    private Dimension size;
    final CardValuesDialog owner;

    ImagePanel(CardValuesDialog dialog, BufferedImage image) {
        owner = dialog;
        this.setImage(image);
    }

    /**
     * When isTestMode() is false, a null image becomes a blank 240 by 32 TYPE_INT_RGB image. A
     * scale factor other than 1 rescales the image to the height returned by owner.scale.
     */
    synchronized void setImage(BufferedImage image) {
        boolean testMode = ObfuscationFlags.isTestMode();
        BufferedImage displayed = image;
        if (!testMode) {
            if (image == null) {
                displayed = new BufferedImage(240, 32, 1);
            } else if (owner.scaleFactor != 1.0F) {
                displayed = UiComponents.scaleImageToHeight(image, owner.scale(image.getHeight()));
            }
        }

        this.image = displayed;
        this.size = new Dimension(this.image.getWidth(), this.image.getHeight());
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        synchronized (this) {
            // If the panel is smaller than the image, x or y goes negative and the image is
            // clipped evenly on both sides. For example, a panel width of 200 with a 240-wide
            // image gives x = -20.
            int x = (this.getWidth() - this.size.width) / 2;
            int y = (this.getHeight() - this.size.height) / 2;
            graphics.drawImage(this.image, x, y, this);
        }
    }

    @Override
    public synchronized Dimension getPreferredSize() {
        return this.size;
    }

    @Override
    public synchronized Dimension getMinimumSize() {
        return this.size;
    }
}
