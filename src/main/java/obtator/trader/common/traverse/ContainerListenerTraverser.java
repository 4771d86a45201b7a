/*
 * Walks a Swing component tree depth-first and reports each component to a ComponentVisitor: visit
 * when attaching, postVisit when detaching. In attach mode it also adds its own container listener
 * to every container it passes, and its detach() walks the tree again to remove that listener.
 * Renderers, cell editors, NonTraversable components and children of a JTable are skipped together
 * with their subtrees. For a JMenu, its menu items and its popup are walked in addition to its
 * normal children.
 */
package obtator.trader.common.traverse;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerListener;

import javax.swing.CellEditor;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.Renderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeCellRenderer;

class ContainerListenerTraverser implements Traversal {
   private static final boolean DETACH_FLAG = false;
   private static final boolean ATTACH_FLAG = true;
   /**
    * One listener instance is shared by every container reached in attach mode, so a later remove
    * call finds it again; null for detach-mode traversers.
    */
   private final ContainerListener listener;
   private final boolean attach;
   private final Container container;
   private final ComponentVisitor owner;

   public static Traversal attachTraverser(ComponentVisitor owner, Container container) {
      return new ContainerListenerTraverser(owner, container, true);
   }

   public static Traversal detachTraverser(ComponentVisitor owner, Container container) {
      return new ContainerListenerTraverser(owner, container, false);
   }

   private ContainerListenerTraverser(ComponentVisitor owner, Container container, boolean attach) {
      this.owner = owner;
      this.container = container;
      this.attach = attach;
      this.listener = this.attach ? new ContainerChangeListener(this) : null;
   }

   /**
    * A container gets the full recursive walk with its skip check and listener handling, while a
    * plain component goes straight to the visitor without the renderer check that apply performs.
    */
   private void visit(Component c, boolean attach) {
      if (c instanceof Container) {
         this.traverse((Container)c, attach);
      } else if (attach) {
         this.owner.visit(c);
      } else {
         this.owner.postVisit(c);
      }

   }

   @Override
   public void traverse() {
      this.traverse(this.container, true);
   }

   @Override
   public void detach() {
      this.traverse(this.container, false);
   }

   private void setListener(Container container, boolean attach) {
      // only traversers created in attach mode own a listener
      if (this.attach) {
         // Removing before adding keeps a container from holding the listener twice when the tree
         // is walked again, for example when traverse() is called twice; when detaching, only the
         // remove runs.
         container.removeContainerListener(this.listener);
         if (attach) {
            container.addContainerListener(this.listener);
         }
      }

   }

   private void traverse(Container container, boolean attach) {
      if (null == container) {
         return;
      }

      // A skipped container gets no listener, is not reported, and its children are not descended.
      boolean renderer = isRendererOrEditor(container);
      if (renderer) {
         return;
      }

      this.setListener(container, attach);
      // The container is reported before its children, so the visitor sees parents first in both
      // modes.
      this.apply(attach, container);

      for(int i = 0; i < container.getComponentCount(); ++i) {
         Component component = container.getComponent(i);
         // Child containers recurse and meet the skip check at the top of traverse, while plain
         // children meet it in apply.
         if (component instanceof Container) {
            this.traverse((Container)component, attach);
         } else if (null != component) {
            this.apply(attach, component);
         }
      }

      // Menu items are read through getMenuComponent, and the popup through getPopupMenu, on top
      // of the children walked above.
      if (container instanceof JMenu) {
         JMenu menu = (JMenu)container;

         for(int i = 0; i < menu.getMenuComponentCount(); ++i) {
            Component component = menu.getMenuComponent(i);
            if (component instanceof Container) {
               this.traverse((Container)component, attach);
            } else if (null != component) {
               this.apply(attach, component);
            }
         }

         this.traverse(menu.getPopupMenu(), attach);
      }

   }

   private void apply(boolean attach, Component component) {
      if (!isRendererOrEditor(component)) {
         if (attach) {
            this.owner.visit(component);
         } else {
            this.owner.postVisit(component);
         }
      }

   }

   /**
    * True for null, for any renderer or cell editor type, for NonTraversable, and for a component
    * whose parent is a JTable.
    */
   private static boolean isRendererOrEditor(Component c) {
      return null == c || c instanceof TableCellRenderer || c instanceof ListCellRenderer || c instanceof Renderer || c instanceof TreeCellRenderer || c instanceof CellEditor || c instanceof NonTraversable || c.getParent() instanceof JTable;
   }

   /**
    * Static package-level hook that sends one component through visit in the given mode.
    */
   static void visitComponent(ContainerListenerTraverser traverser, Component component, boolean attach) {
      traverser.visit(component, attach);
   }
}
