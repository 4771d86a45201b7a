/*
 * Stands in for the real visitor during traversal. It forwards visit and postVisit to the owning
 * ComponentWalker's visitor, but while the FontScaler cache is set it forwards only components the
 * owner accepts.
 */
package obtator.trader.common.traverse;

import java.awt.Component;

class TraverseDelegate implements ComponentVisitor {

  /**
   * The owner supplies both the accept filter and, through getVisitor, the visitor that calls are
   * forwarded to.
   */
  final ComponentWalker owner;

  TraverseDelegate(ComponentWalker owner) {
    this.owner = owner;
  }

  @Override
  public void visit(Component component) {
    if (FontScaler.getCache() != null) {
      if (!owner.accepts(component))
        return;
    }
    ComponentWalker.getVisitor(owner).visit(component);
  }

  @Override
  public void postVisit(Component component) {
    // This is the same filter as in visit, so a skipped component gets neither callback.
    if (FontScaler.getCache() != null) {
      if (!owner.accepts(component))
        return;
    }
    ComponentWalker.getVisitor(owner).postVisit(component);
  }
}
