/*
 * Lets any component placed inside an option pane close that pane, finding the pane by walking up
 * from the event source.
 */
package obtator.jauthentication;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import obtator.trader.action.TaggedTraderAction;
import obtator.trader.common.tag.Tag;

/**
 * Dismisses the {@link JOptionPane} that contains the event source with {@link JOptionPane#CANCEL_OPTION}.
 */
final class DismissOptionPaneAction extends TaggedTraderAction {
    
    DismissOptionPaneAction(Tag actionTag) {
        super (actionTag);
    }
    
    @Override
    public void handleAction(ActionEvent event) {
        // The source must be a Component nested in a JOptionPane; otherwise the cast throws, or
        // the ancestor lookup returns null and setValue throws.
        final Component src = (Component) event.getSource();
        final JOptionPane pane = (JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, src);
        pane.setValue(new Integer(JOptionPane.CANCEL_OPTION));
    }
}
