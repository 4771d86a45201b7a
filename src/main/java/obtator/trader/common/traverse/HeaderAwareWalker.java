/*
 * A ComponentWalker whose filter also rejects JTableHeader components, so the walk skips tables,
 * their direct children and table headers.
 */
package obtator.trader.common.traverse;

import java.awt.Component;
import java.awt.Container;

import javax.swing.table.JTableHeader;

class HeaderAwareWalker extends ComponentWalker {

  static  Traversal createForHeaders(ComponentVisitor visitor, Container root) {
    return new HeaderAwareWalker(visitor, root, true);
  }

  private HeaderAwareWalker(ComponentVisitor visitor, Container root, boolean useListeners) {
    super(visitor, root, useListeners);
  }

  @Override
  boolean accepts(Component component) {
    boolean instanceFlag = super.accepts(component);
    // With the cache set, a component passes only if the base filter accepts it and it is not a
    // JTableHeader. A header placed outside its table, for example in a scroll pane's viewport, is
    // caught here.
    return FontScaler.getCache() != null ? instanceFlag ? !(component instanceof JTableHeader) : false : instanceFlag;
  }
}
