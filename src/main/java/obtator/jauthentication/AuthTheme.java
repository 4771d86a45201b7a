package obtator.jauthentication;

import javax.swing.Icon;

/**
 * The look an authentication error is shown with.
 */
public interface AuthTheme {

    Icon getIcon();
}
