/*
 * Global AWT listener that keeps a GradientHoverPanel's hovered flag in step with the mouse.
 * Entered, moved and exited events are mapped into the panel's coordinates and tested with
 * contains. The flag is changed through GradientHoverPanel.setHovered only when it differs from
 * that result. Each such event then queues a HoverUpdateTask through StringUtils.runLater.
 */
package obtator.jtscomponents;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import obtator.jutils.StringUtils;

class OutsideClickListener implements AWTEventListener {

  // ================================================================================
  // Data Members
  // ================================================================================

  final GradientHoverPanel target;


  // ================================================================================
  // Construction
  // ================================================================================

  OutsideClickListener(GradientHoverPanel a) {
    super();
    this.target = a;
  }


  // ================================================================================
  // Implementation of "AWTEventListener"
  // ================================================================================

  public void eventDispatched(AWTEvent ev) {

    String tag = ItemPopupMenu.getTag();

    if (tag == null) {

      if (!(ev instanceof MouseEvent))
        return;
    }

    MouseEvent mouseEvent = (MouseEvent) ev;
    Component branch = (Component) ev.getSource();

    GradientHoverPanel panel = this.target;

    // Converting from the event source into panel coordinates lets contains work for events from
    // any component, not just the panel itself.
    Point point = SwingUtilities.convertPoint(
      branch, mouseEvent.getPoint(),
      panel
    );

    int id = ev.getID();
    boolean inside = false;

    // Other mouse ids, such as presses, drags and clicks, return below without touching the flag
    // or queuing an update.
    if (tag == null) {

      // MOUSE_ENTERED
      if (id != 504) {

        id = ev.getID();

        if (tag == null) {

          // MOUSE_MOVED
          if (id != 503) {

            id = ev.getID();

            if (tag == null) {

              // MOUSE_EXITED
              if (id != 505)
                return;

              inside = panel.contains(point);
            }
          } else
            inside = panel.contains(point);
        }
      } else
        inside = panel.contains(point);
    }

    // A point inside while not hovered sets the flag, and a point outside while hovered clears it;
    // otherwise the flag is left alone. E.g. a move to a point outside the panel while it is
    // hovered clears the flag.
    block1: {

      if (tag == null) {

        if (inside) {

          inside = GradientHoverPanel.isHovered(this.target);

          if (tag == null) {

            if (!inside) {
              GradientHoverPanel.setHovered(this.target, true);

              if (tag == null)
                break block1;
            }

            inside = panel.contains(point);
          }
        } else
          inside = panel.contains(point);
      }

      if (tag == null) {

        if (inside)
          break block1;

        inside = GradientHoverPanel.isHovered(this.target);
      }

      if (tag == null && inside)
        GradientHoverPanel.setHovered(this.target, false);
    }

    // The task is queued even when the flag did not change.
    StringUtils.runLater(new HoverUpdateTask(this));
  }
}
