package obtator.trader.common.traverse;

import java.awt.Component;
import java.awt.Container;

/**
 * Plain depth-first walk with no filter and no listeners: visit before the children, postVisit
 * after them.
 */
class BasicTraversal implements Traversal {
  private final ComponentVisitor visitor;
  private final Container root;

  BasicTraversal(ComponentVisitor visitor, Container root) {
    this.visitor = visitor;
    this.root = root;
  }

  @Override
  public void traverse() {
    walk(root);
  }

  @Override
  public void detach() {
    // no listeners were installed
  }

  private void walk(Component c) {
    visitor.visit(c);
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        walk(child);
      }
    }
    visitor.postVisit(c);
  }
}
