/*
 * JButton driven by an Action that can take its component name from the action's tag. It
 * implements KeyProvider by returning caption, and Displayable by detaching the action in destroy.
 */
package obtator.jtscomponents;

import javax.swing.Action;
import javax.swing.JButton;

import obtator.jutils.KeyProvider;
import obtator.jutils.StringUtils;
import obtator.trader.action.TaggedTraderAction;
import obtator.trader.common.Displayable;

public class ActionButton extends JButton implements KeyProvider, Displayable {

  // ================================================================================
  // Data Members
  // ================================================================================

  private String caption;


  // ================================================================================
  // Data Members (KeyProvider, access methods)
  // ================================================================================
  
  public String getKey() {
    return this.caption;
  }


  // ================================================================================
  // Construction
  // ================================================================================

  public ActionButton(Action action) {
    super(action);

    // With a null ItemPopupMenu tag, the name is set only when StringUtils component naming is on
    // and the action is a TaggedTraderAction with a non-null tag; the name is then that tag's
    // text. With a non-null ItemPopupMenu tag, an enabled naming switch leads straight to the
    // cast.
    String tag = ItemPopupMenu.getTag();
    boolean enabled = StringUtils.isComponentNamingEnabled();
    Action tagged;

    if (tag == null) {

      if (!enabled)
        return;

      tagged = action;

      if (tag != null)
        return;

      enabled = tagged instanceof TaggedTraderAction;
    }

    if (!enabled) {
      ;
    } else {
      tagged = action;

      if (((TaggedTraderAction) tagged).getTag() != null) {

        this.setName(((TaggedTraderAction) action).getTag().getText());
      }
    }
  }

  // ================================================================================
  // Interface "Displayable"
  // ================================================================================

  public void destroy() {
    // setAction(null) also removes the button's property-change listener from the old action, so
    // the action stops updating this button.
    this.setAction(null);
  }
}
