/*
 * Turns a mouse release on a component into a "click" ActionEvent passed to an ActionIconBase. How
 * strictly the release point is checked against the component's bounds depends on whether
 * ApplicationContext reports a callback.
 */
package obtator.jclient;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Translate click to action.
 */
class ClickReleaseHandler extends MouseAdapter {
    /**
     * Icon that receives the built click event; set once at construction.
     */
    final ActionIconBase listener;

    ClickReleaseHandler(ActionIconBase icon) {
        listener = icon;
    }

    /**
     * Fires a click action when the mouse is released inside the component.
     *
     * @param evt Mouse event.
     */
    @Override
    public void mouseReleased(MouseEvent evt) {
        final Point point = evt.getPoint();
        String callback = ApplicationContext.getCallback();
        final JComponent component = (JComponent) evt.getSource();

        int coordinate = point.x;

        // With a callback, the point must satisfy 0 <= x < width and 0 <= y < height, so a 100x40
        // component fires for (50,20) but not for (50,45). Without one, only x < width is tested.
        if (callback != null) {
            if (coordinate < 0) {
                return;
            }
            coordinate = point.y;
        }
        if (callback != null) {
            if (coordinate < 0) {
                return;
            }
            coordinate = point.x;
        }

        int limit = component.getWidth();

        if (callback != null) {
            if (coordinate >= limit) {
                return;
            }
            coordinate = point.y;
            limit = component.getHeight();
        }

        if (coordinate < limit) {
            listener.actionPerformed(new ActionEvent(component, evt.getID(), "click",
                                                evt.getWhen(), evt.getModifiers()));
        }
    }
}
