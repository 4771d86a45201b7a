package obtator.jclient;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import obtator.jutils.StringUtils;

/**
 * Refits the login window when a component of its panel changes size.
 */
class ComponentResizeListener extends ComponentAdapter {

    final LoginPanel panel;

    ComponentResizeListener(LoginPanel panel) {
        this.panel = panel;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        StringUtils.invokeLater(new RevalidateTask(panel));
    }
}
