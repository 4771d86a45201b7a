package obtator.feature.welcome;

import java.awt.Component;
import java.awt.Point;

import obtator.jutils.StringUtils;

/**
 * Lets a component be moved by dragging it with the mouse.
 */
public class ComponentDragger {

    private final Component component;
    private final Point pressPoint = new Point();
    private final Point startLocation = new Point();

    /**
     * Records the component's start location and the press point in screen coordinates. A null
     * press point or a component that is not showing leaves the press point unconverted.
     */
    private ComponentDragger(Component component, Point pressPoint) {
        StringUtils[] guards = AdCacheProvider.getGuards();
        this.component = component;
        Component target = this.component;
        if (guards != null) {
            if (target != null) {
                target = component;
                target.getLocation(startLocation);
            }
        } else {
            target.getLocation(startLocation);
        }
        Point point = pressPoint;
        if (guards != null) {
            if (point == null) {
                return;
            }
            point = this.pressPoint;
        }
        point.setLocation(pressPoint);
        Component shown = this.component;
        if (guards != null) {
            if (!shown.isShowing()) {
                return;
            }
            shown = this.component;
        }
        // keep the press point in screen coordinates
        Point locationOnScreen = shown.getLocationOnScreen();
        // Screen coordinates do not shift as the component moves. Example: a press at (10,5) on a
        // component at screen (200,100) is stored as (210,105).
        this.pressPoint.x += locationOnScreen.x;
        this.pressPoint.y += locationOnScreen.y;
    }

    public static void addDragListeners(Component component)
    {
        DragListener dragListener = new DragListener(null);
        component.addMouseListener(dragListener);
        component.addMouseMotionListener(dragListener);
    }

    /**
     * Converts mousePos to screen coordinates in place, so the caller's Point is modified.
     */
    private void dragComponent(Point mousePos)
    {
        StringUtils[] guards = AdCacheProvider.getGuards();
        if (this.component != null && mousePos != null) {
            Component target = this.component;
            if (guards != null) {
                if (!target.isShowing()) {
                    return;
                }
                target = this.component;
            }
            Point locationOnScreen = target.getLocationOnScreen();
            mousePos.x += locationOnScreen.x;
            mousePos.y += locationOnScreen.y;

            // New location is the start plus the screen-space mouse offset. Example: start
            // (50,40), press (210,105), mouse (230,115) moves the component to (70,50).
            this.component.setLocation(startLocation.x + (mousePos.x - pressPoint.x), startLocation.y + (mousePos.y - pressPoint.y));
        }
    }

    ComponentDragger(Component component, Point pressPoint, AccessTag tag) {
        this(component, pressPoint);
    }

    static void dragComponentFor(ComponentDragger componentDragger, Point mousePos)
    {
        componentDragger.dragComponent(mousePos);
    }
}
