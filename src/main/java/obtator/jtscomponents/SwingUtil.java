package obtator.jtscomponents;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

/**
 * Static Swing helpers share no state. They find the layer an ancestor occupies in the outermost
 * JLayeredPane, run pending events on the event dispatch thread, and look up a frame by its type.
 */
public final class SwingUtil {

   private SwingUtil() {
      // empty
   }

   /**
    * get layer of the component's ancestor within the outermost layered pane,
    * defaulting to FRAME_CONTENT_LAYER
    *
    * @param comp component to check
    *
    * @return layer
    */
   public static int getOutermostLayer( final Component comp) {
      // comp must be non-null. The loop stops at the first parent that is a JLayeredPane with no
      // JLayeredPane above it, keeping child as the component directly inside it. If there is no
      // such pane, the walk reaches null and FRAME_CONTENT_LAYER is returned.
      Component child = comp;
      Component parent = child.getParent();
      // walk up to the outermost layered pane, remembering its direct child
      while(parent != null &&
        !(parent instanceof JLayeredPane &&
        SwingUtilities.getAncestorOfClass(JLayeredPane.class, parent) == null)) {
         child = parent;
         parent = child.getParent();
      }

      return parent == null ?
                       JLayeredPane.FRAME_CONTENT_LAYER :
                       ((JLayeredPane)parent).getLayer(child);
   }

   public static void drainEventQueue() throws Exception {
      // Off the event dispatch thread this does nothing. On it, reflection reads the thread's
      // private queue and calls its private pump method until peekEvent finds nothing, and any
      // reflection failure propagates.
      if (SwingUtilities.isEventDispatchThread()) {
         Class edtClass = Class.forName("java.awt.EventDispatchThread");
         Field field = edtClass.getDeclaredField("theQueue");
         field.setAccessible(true);
         EventQueue queue = (EventQueue)field.get(Thread.currentThread());

         Method pumpOneEvent = edtClass.getDeclaredMethod("pumpOneEventForFilters", int.class);
         pumpOneEvent.setAccessible(true);

         while (queue.peekEvent() != null) {
            pumpOneEvent.invoke(Thread.currentThread(), -1);
         }
      }
   }

   /**
    * Returns the first frame from Frame.getFrames whose class is clazz or a subclass of it, or
    * null when none matches.
    */
   public static <T> T findFrame(Class<T> clazz) {
      Frame[] frames = Frame.getFrames();
      if (frames == null) {
         return null;
      }
      for (Frame frame : frames) {
         if (clazz.isAssignableFrom(frame.getClass())) {
            return clazz.cast(frame);
         }
      }
      return null;
   }
}
