package obtator.jtscomponents;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JViewport;

/**
 * 
 * Conditionally enables autoscroll behavior when used in a Scroll Pane
 * 
 */
public class ConditionalViewport extends JViewport {

	public void setScrollEnabled(boolean v) {
		scrollEnabled = v;
	}
	
	public void setPaintBackground(boolean paint)
	{
		this.paintBackground = paint;
	}

	public ConditionalViewport() {
	}

	/**
	 * 
	 * creates a new conditionalViewport that scrolls on elements becoming
	 * visible
	 * 
	 * @param outerComponent
	 */
	public ConditionalViewport(Component outerComponent) {
		this(outerComponent,true);
	}

	public ConditionalViewport(Component outerComponent, boolean canScroll) {
		setView(outerComponent);
		setScrollEnabled(canScroll);
	}

	/** Shifts the active view of the viewport */

	@Override
	public void scrollRectToVisible(Rectangle contentRect) {
		// With scrolling disabled and no tag, requests to bring a rectangle into view are ignored
		// and the view stays where it is.
		if (ItemPopupMenu.getTag() == null) {
			if (!scrollEnabled) {
				return;
			}
		}
		super.scrollRectToVisible(contentRect);
	}

	@Override
	protected void paintComponent(Graphics g) {

		if (ItemPopupMenu.getTag() == null) {
			if (paintBackground) {
				// The color is saved and restored so the superclass and later painting see g
				// unchanged.
				Color savedColor = g.getColor();
				// Set the color to the background color
				g.setColor(this.getBackground());
				g.fillRect(0, 0, this.getWidth(), this.getHeight());
				g.setColor(savedColor);
			}
		}
		super.paintComponent(g);
	}
	
    /**
     * Off by default, so this class fills no background unless asked.
     */
    private boolean paintBackground = false;

	private boolean scrollEnabled = true;

}
