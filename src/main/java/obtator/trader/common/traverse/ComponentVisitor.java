package obtator.trader.common.traverse;

import java.awt.Component;

/**
 * Receives the components a Traversal walks: visit when a component is reached (or added),
 * postVisit when it is left (or removed).
 */
public interface ComponentVisitor {
  void visit(Component component);

  void postVisit(Component component);
}
