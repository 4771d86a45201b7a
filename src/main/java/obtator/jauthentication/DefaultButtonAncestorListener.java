/*
 * Makes a button its root pane's default button, the one Enter activates, once the button is added
 * to a hierarchy; only ancestorAdded acts, and removal and move events are ignored.
 */
package obtator.jauthentication;

import javax.swing.JButton;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

final class DefaultButtonAncestorListener implements AncestorListener {
    @Override
    public void ancestorAdded(final AncestorEvent event) {
        boolean flag = ObfuscationFlagsHolder.secondaryFlag();
        final JButton source = (JButton)event.getComponent();
        final JRootPane rootPane = SwingUtilities.getRootPane(source);
        // With secondaryFlag() true the default button is set only when the button already sits
        // under a root pane.
        if (!flag || rootPane != null) {
            rootPane.setDefaultButton(source);
        }
    }
    
    @Override
    public void ancestorRemoved(final AncestorEvent event) {
    }
    
    @Override
    public void ancestorMoved(final AncestorEvent event) {
    }

}
