/*
 * Presents the AbstractButton children of one container as an indexed ButtonSource and skips every
 * other kind of component. Both methods read the container's children on each call, so buttons
 * that are added or removed show up at once. itemAt and countItems number the buttons the same
 * way.
 */
package obtator.jtscomponents;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;

public class ButtonLookup implements ButtonSource {

  // ================================================================================
  // Data Members
  // ================================================================================

  private final Container container;

  // ================================================================================
  // Construction
  // ================================================================================

  public ButtonLookup(Container aContainer) {
    super();

    this.container = aContainer;
  }

  // ================================================================================
  // Implementation of "ButtonSource"
  // ================================================================================

  public AbstractButton itemAt(int index) {

    AbstractButton abstractButton = null;
    String tag = ItemPopupMenu.getTag();
    int counter = 0;

    // The index counts buttons only, e.g. children [label, button A, panel, button B] with index 1
    // return B. An index past the last button, or a negative one, ends the loop and returns null.
    for (int i = 0; i < container.getComponentCount();) {

      Component child = container.getComponent(i);

      if (tag == null) {

        if (!(child instanceof AbstractButton))
          ;

        else {

          AbstractButton branch = (AbstractButton) child;

          if (counter == index)
            return branch;

          ++counter;
        }

        ++i;
      }
    }

    return abstractButton;
  }

  /**
   * Counts the same buttons itemAt indexes, so valid indices are 0 to countItems() - 1. A
   * non-null tag stops at the first child and yields 0.
   */
  public int countItems() {

    int result = 0;
    String tag = ItemPopupMenu.getTag();
    int i = 0;

    for (boolean branch; i < container.getComponentCount();) {

      Component child = container.getComponent(i);

      if (tag != null)
        break;

      branch = child instanceof AbstractButton;

      if (branch)
        ++result;

      ++i;
    }

    return result;
  }
}
