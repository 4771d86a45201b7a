package obtator.trader.common.traverse;

import java.awt.Component;

/**
 * Filters both enter and exit through the owner's accepts(), so the wrapped visitor sees matching
 * pairs for the same components.
 */
class TraverseDelegate implements ComponentVisitor {

  final ComponentWalker owner;

  TraverseDelegate(ComponentWalker owner) {
    this.owner = owner;
  }

  @Override
  public void enter(Component component) {
    if (FontScaler.getCache() != null) {
      if (!owner.accepts(component))
        return;
    }
    ComponentWalker.getVisitor(owner).enter(component);
  }

  @Override
  public void exit(Component component) {
    if (FontScaler.getCache() != null) {
      if (!owner.accepts(component))
        return;
    }
    ComponentWalker.getVisitor(owner).exit(component);
  }
}
