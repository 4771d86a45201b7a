/*
 * Property listener that disposes a DialogFactory dialog once its JOptionPane receives a chosen
 * value.
 */
package obtator.jutils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JOptionPane;

final class OptionPaneCloser implements PropertyChangeListener
{
    final DialogFactory dialog;
    final JOptionPane pane;
                  
	OptionPaneCloser(DialogFactory dialog, JOptionPane pane) {
        this.dialog = dialog;
        this.pane = pane;
    }
                    
        @Override
        public void propertyChange(PropertyChangeEvent e)
        {
            boolean debugEnabled = AppLog.isDebugEnabled();
            // With debug off, events are ignored while the dialog is hidden or when they come from
            // another source. A "value" change to null or to JOptionPane.UNINITIALIZED_VALUE is
            // skipped as no choice yet.
            if(!debugEnabled && !dialog.isVisible() || (debugEnabled ? dialog : e.getSource()) != pane)
                return;
            // close the dialog once the option pane receives a real value
            if(debugEnabled ? e.getPropertyName() != JOptionPane.UNINITIALIZED_VALUE
                    : e.getPropertyName().equals("value") && e.getNewValue() != null && e.getNewValue() != JOptionPane.UNINITIALIZED_VALUE)
                dialog.dispose();
        }
}
