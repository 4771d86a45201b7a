package obtator.feature.welcome;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import obtator.jutils.StringUtils;

/**
 * One instance serves as both listeners, so press, drag and release share the same dragger.
 */
class DragListener
implements MouseListener, MouseMotionListener {

    private ComponentDragger dragger;

    private DragListener() {}

    @Override
    public void mousePressed(MouseEvent mouseEvent) {
        // Every press re-anchors the drag at the current point.
        this.dragger = new ComponentDragger(mouseEvent.getComponent(), mouseEvent.getPoint(), null);
    }

    @Override
    public void mouseDragged(MouseEvent mouseEvent)
    {
        StringUtils[] guards = AdCacheProvider.getGuards();
        Point point = mouseEvent.getPoint();

        if (guards != null) {
            if (this.dragger != null) {
                ComponentDragger.dragComponentFor(this.dragger, point);
                return;
            }
        }

        // With no dragger (no press, or after release), this event only anchors a new dragger and
        // does not move the component.
        this.dragger = new ComponentDragger(mouseEvent.getComponent(), point, null);
    }

    @Override
    public void mouseReleased(MouseEvent mouseEvent)
    {
        // Ends the drag. The next drag event re-anchors instead of moving.
        this.dragger = null;
    }

    @Override
    public void mouseExited(MouseEvent mouseEvent) {}

    @Override
    public void mouseEntered(MouseEvent mouseEvent) {}

    @Override
    public void mouseClicked(MouseEvent mouseEvent) {}

    @Override
    public void mouseMoved(MouseEvent mouseEvent) {}

    DragListener(AccessTag tag) {
        this();
    }
}
