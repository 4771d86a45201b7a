/*
 * Maps a TraversalType token to a Traversal implementation and offers attach and detach shortcuts
 * for the two ContainerListenerTraverser modes. Types are compared by identity, so only the five
 * constants here are recognised; any other instance, and null too, ends in
 * IllegalArgumentException.
 */
package obtator.trader.common.traverse;

import java.awt.Container;

public class TraverserFactory {
   /**
    * Each constant is built with the same argument, so identity is the only thing that tells them
    * apart.
    */
   public static final TraversalType DETACH_TYPE = new TraversalType(null);
   public static final TraversalType ATTACH_TYPE = new TraversalType(null);
   public static final TraversalType ATTACH_OTHER_TYPE = new TraversalType(null);
   public static final TraversalType DETACH_OTHER_TYPE = new TraversalType(null);
   public static final TraversalType NULL_TYPE = new TraversalType(null);

   public static Traversal attach(ComponentVisitor c, Container container) {
      return create(ATTACH_TYPE, c, container);
   }

   public static Traversal detach(ComponentVisitor c, Container container) {
      return create(DETACH_TYPE, c, container);
   }

   public static Traversal create(TraversalType type, ComponentVisitor c, Container component) {
      if (type == ATTACH_TYPE) {
         return ContainerListenerTraverser.attachTraverser(c, component);
      } else if (type == DETACH_TYPE) {
         return ContainerListenerTraverser.detachTraverser(c, component);
      } else if (type == ATTACH_OTHER_TYPE) {
         return ComponentWalker.create(c, component);
      } else if (type == DETACH_OTHER_TYPE) {
         return HeaderAwareWalker.createForHeaders(c, component);
      } else if (type == NULL_TYPE) {
         return new BasicTraversal(c, component);
      } else {
         throw new IllegalArgumentException("can't recognize type [" + type + "]");
      }
   }

   /**
    * The private constructor leaves the class with static methods only.
    */
   private TraverserFactory() {
   }

}
