package obtator.jtscomponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Removes one item row from an ItemPopupMenu when that row's button fires.
 */
class RemoveItemListener implements ActionListener {

  // ================================================================================
  // Data Members
  // ================================================================================

  final GradientHoverPanel button;
  final MenuItem menuItem;
  final ItemPopupMenu owner;


  // ================================================================================
  // Construction
  // ================================================================================

  RemoveItemListener(ItemPopupMenu o, GradientHoverPanel a, MenuItem ai) {
    super();

    this.owner = o;
    this.button = a;
    this.menuItem = ai;
  }


  // ================================================================================
  // Implementation of "ActionListener"
  // ================================================================================

  public void actionPerformed(ActionEvent event) {

    // The row leaves the panel and the item the item list before the handler is told,
    // so the handler runs after the menu no longer holds them.
    ItemPopupMenu.itemPanelOf(this.owner).remove(this.button);
    ItemPopupMenu.itemsOf(this.owner).remove(this.menuItem);

    ItemPopupMenu.primaryHandlerOf(this.owner).itemChanged(this.menuItem);

    // The layout refresh comes first; revalidate and repaint then redraw the shrunken menu.
    ItemPopupMenu.refreshPopupSize(this.owner);

    this.owner.revalidate();
    this.owner.repaint();
  }
}
