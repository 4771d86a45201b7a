/*
 * Runnable that reports a menu item to its ItemPopupMenu's secondary handler through itemChanged,
 * then hides the menu.
 */
package obtator.jtscomponents;

class HideAfterRemoveTask implements Runnable {

  // ================================================================================
  // Data Members
  // ================================================================================

  final MenuItem item;
  final ItemPopupMenu host;


  // ================================================================================
  // Construction
  // ================================================================================

  HideAfterRemoveTask(ItemPopupMenu o, MenuItem ai) {
    super();

    this.host = o;
    this.item = ai;
  }


  // ================================================================================
  // Implementation of "Runnable"
  // ================================================================================

  public void run() {

    // The handler is told first, so it runs before this task hides the menu.
    ItemPopupMenu.secondaryHandlerOf(this.host).itemChanged(this.item);

    this.host.setVisible(false);
  }
}
