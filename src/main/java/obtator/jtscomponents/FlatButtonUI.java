package obtator.jtscomponents;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.plaf.metal.MetalButtonUI;

/**
 * Button UI that paints neither the pressed state nor the focus.
 */

final class FlatButtonUI extends MetalButtonUI {

    /**
     * Both overrides are empty. A pressed button then shows only its pressed icon, and no focus
     * ring is drawn.
     */
    @Override
    protected void paintButtonPressed(Graphics g, AbstractButton b) {
    }

    @Override
    protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect) {
    }

}
