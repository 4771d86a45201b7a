package obtator.jutils;

import java.awt.event.ActionListener;

/**
 * Handles the menu items' actions by their action keys.
 */
public interface MenuActionHandler extends ActionListener {

    void registerKey(String actionKey);
}
