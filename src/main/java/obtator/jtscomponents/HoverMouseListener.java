/*
 * Tracks whether the pointer is over an InfoIconLabel and repaints the label on each enter and
 * exit so its painting can follow isHovered; a click shows its tooltip at once.
 */
package obtator.jtscomponents;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HoverMouseListener extends MouseAdapter {

    HoverMouseListener(InfoIconLabel owner) {
        this.owner = owner;
    }

    public boolean isHovered() {
        return hovered;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
	    hovered = true;
	    owner.repaint();
    }

    @Override
    public void mouseExited(MouseEvent e) {
	    hovered = false;
	    owner.repaint();
    }

    /**
     * Shows the tooltip when the icon is clicked.
     */
    @Override
    public void mouseClicked(MouseEvent evt) {
	    // With no tag, an event that has no source component is ignored.
	    if (ItemPopupMenu.getTag() == null) {
	        if (evt.getComponent() == null) {
	            return;
	        }
	    }
	    InfoIconLabel.showTooltipImmediately(evt);
    }
    final InfoIconLabel owner;
    private boolean hovered = false;
}
