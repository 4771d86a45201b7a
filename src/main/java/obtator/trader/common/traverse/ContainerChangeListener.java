package obtator.trader.common.traverse;

import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

/**
 * Keeps an attach-mode traverser up to date: added children are visited, removed ones are left.
 */
class ContainerChangeListener implements ContainerListener {
  private final ContainerListenerTraverser traverser;

  ContainerChangeListener(ContainerListenerTraverser traverser) {
    this.traverser = traverser;
  }

  @Override
  public void componentAdded(ContainerEvent e) {
    ContainerListenerTraverser.visitComponent(traverser, e.getChild(), true);
  }

  @Override
  public void componentRemoved(ContainerEvent e) {
    ContainerListenerTraverser.visitComponent(traverser, e.getChild(), false);
  }
}
