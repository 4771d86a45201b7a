package trader.common;

import java.awt.Image;

import javax.swing.Icon;

/**
 * An image with its icon, as shown on an action's button.
 */
public interface IconResource {

    Icon getIcon();

    Image getImage();
}
