package obtator.jclient;

import javax.swing.JScrollPane;

/**
 * A container of the login window's top panel and form panel.
 */
public interface LoginPanelContainer {

    LoginPanelBase getTopPanel();

    LoginFormPanel2 getFormPanel();

    JScrollPane getScrollPane();

    void updateVisibility(DemoLoginForm host);

    /** The panel that follows the trading mode. */
    default LoginPanelBase getListener() {
        return getTopPanel();
    }

    /** The panel that holds the caps lock warning. */
    default LoginPanelBase getPanel() {
        return getTopPanel();
    }
}
