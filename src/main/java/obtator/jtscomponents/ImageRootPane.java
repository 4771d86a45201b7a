/*
 * Root pane that either stretches its owner's image over the whole pane or fills the pane with the
 * owner's colour, then does its normal painting.
 */
package obtator.jtscomponents;

import java.awt.Graphics;

import javax.swing.JRootPane;

class ImageRootPane extends JRootPane {
    final PaneStyle owner;
    ImageRootPane(PaneStyle owner) {
        super();
        this.owner = owner;
    }
    @Override
    protected void paintComponent(Graphics g) {
        if (ItemPopupMenu.getTag() == null) {
            if (owner.image != null) {
                g.drawImage(owner.image, 0, 0, this.getWidth(), this.getHeight(), null);
                if (ItemPopupMenu.getTag() == null) {
                    super.paintComponent(g);
                    return;
                }
            }
            this.setOpaque(true);
        }

        // When owner.color is null, the fill uses whatever colour the Graphics already holds.
        if (owner.color != null) {
            g.setColor(owner.color);
        }
        
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        super.paintComponent(g);
    }
}
