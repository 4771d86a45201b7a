package obtator.jauthentication;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicOptionPaneUI;

import obtator.jutils.AppLog;
import obtator.trader.action.TaggedTraderAction;
import obtator.trader.common.tag.Tag;

/**
 * Commits the pane's input field, then closes the pane with OK_OPTION.
 */
final class ResetOptionPaneInputAction extends TaggedTraderAction {
    
    ResetOptionPaneInputAction(Tag actionTag) {
        super (actionTag);
    }
    
    @Override
    public void handleAction(ActionEvent event) {
        final Component src = (Component) event.getSource();
        final JOptionPane pane = (JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, src);
        // The cast needs a BasicOptionPaneUI subclass as the pane's UI.
        final BasicOptionPaneUI ui = (BasicOptionPaneUI) pane.getUI();
        
        // Use reflection to invoke the resetInputValue() method.
        try {
            // resetInputValue is protected in BasicOptionPaneUI, hence reflection on the pane UI's own
            // public override; it copies the input component's value into the pane. A failure is
            // only logged and the pane still closes.
            final Method method = ui.getClass().getMethod("resetInputValue");
            method.setAccessible(true);
            method.invoke(ui);
        } catch(Exception e) {
            AppLog.logException(e);
        }
        
        pane.setValue(new Integer(JOptionPane.OK_OPTION));
    }
}
