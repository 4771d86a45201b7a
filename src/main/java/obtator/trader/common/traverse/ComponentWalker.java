/*
 * Filters a component walk before a ComponentVisitor sees it. The visitor is wrapped in a
 * TraverseDelegate, and ContainerListenerTraverser builds from that delegate the Traversal to
 * which traverse and detach forward. During the walk the delegate calls back into accepts, and
 * subclasses narrow that filter by overriding it.
 */
package obtator.trader.common.traverse;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTable;

import obtator.jutils.StringUtils;

class ComponentWalker implements Traversal {
  
  /**
   * This always requests listener-based traversal; the flag only matters while the FontScaler
   * cache is set.
   */
  static Traversal  create(ComponentVisitor visitor, Container root) {
    return new ComponentWalker(visitor, root, true);
  }
  
  private final Traversal traversal;
  private final ComponentVisitor visitor;
  private ComponentVisitor wrapperVisitor;
  
  ComponentWalker(ComponentVisitor visitor, Container root, boolean useListeners) {
    StringUtils[] cache = FontScaler.getCache();
    this.visitor = visitor;
    ComponentVisitor delegate = new TraverseDelegate(this);
    Traversal created;
    // With the cache set, useListeners picks attachTraverser over detachTraverser; without it,
    // detachTraverser is used regardless.
    if (cache != null) {
      wrapperVisitor = delegate;
      created = useListeners
          ? ContainerListenerTraverser.attachTraverser(wrapperVisitor, root)
          : ContainerListenerTraverser.detachTraverser(wrapperVisitor, root);
    } else {
      created = ContainerListenerTraverser.detachTraverser(delegate, root);
    }
    this.traversal = created;
    if (cache == null) {
      StringUtils.update(new int[2]);
    }
  }

  boolean accepts(Component component) {
    boolean instanceFlag = component instanceof JTable;
    if (FontScaler.getCache() != null) {
      // Rejects a JTable and any component whose direct parent is a JTable; only the immediate
      // parent is checked. Example: a JLabel inside a JPanel is accepted, while a JLabel whose
      // parent is a JTable is not.
      return instanceFlag ? false : component.getParent() instanceof JTable ? false : true;
    }
    return instanceFlag;
  }

  @Override
  public void traverse() {
    traversal.traverse();
  }

  @Override
  public void detach() {
    traversal.detach();
  }

  /**
   * This static accessor lets TraverseDelegate, in the same package, reach the wrapped visitor.
   */
  static ComponentVisitor getVisitor(ComponentWalker that) { return that.visitor; }
}
