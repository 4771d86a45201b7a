/*
 * Popup menu listener that calls destroy on each entry returned by rowPanelsOf as its
 * ItemPopupMenu is about to hide. Becoming visible and cancel do nothing here.
 */
package obtator.jtscomponents;

import java.util.Iterator;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import obtator.trader.common.Displayable;

class PopupCleanupListener implements PopupMenuListener {

  // ================================================================================
  // Data Members
  // ================================================================================

  final ItemPopupMenu owner;


  // ================================================================================
  // Construction
  // ================================================================================

  PopupCleanupListener(ItemPopupMenu o) {
    super();
    this.owner = o;
  }


  // ================================================================================
  // Implementation of "PopupMenuListener"
  // ================================================================================

  public void popupMenuWillBecomeVisible(PopupMenuEvent event) {}


  public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {

    String tag = ItemPopupMenu.getTag();
    Iterator i = ItemPopupMenu.rowPanelsOf(this.owner).iterator();

    while (i.hasNext()) {

      // Each entry is cast to Displayable, so rowPanelsOf must hold only Displayable objects. With
      // a non-null ItemPopupMenu tag the loop stops after the first entry.
      Displayable displayable = (Displayable) i.next();
      displayable.destroy();

      if (tag != null)
        return;
    }
  }


  public void popupMenuCanceled(PopupMenuEvent event) {}
}
