/*
 * Makes a JButton its root pane's default button, the one Enter activates, as soon as the button
 * gets a root pane after joining a window's hierarchy. Removal and move events are ignored.
 */
package obtator.jauthentication;

import javax.swing.JButton;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

final class DefaultButtonAncestorListener2 implements AncestorListener {

   @Override
   public void ancestorAdded(AncestorEvent event) {
      var active = ObfuscationFlags.isActive();
      // The event's component is cast to JButton, so this listener may only be added to buttons.
      JButton jButton = (JButton) event.getComponent();
      JRootPane rootPane = SwingUtilities.getRootPane(jButton);
      if (active && rootPane == null) {
         return;
      }

      rootPane.setDefaultButton(jButton);
   }

   @Override
   public void ancestorRemoved(AncestorEvent event) {
   }

   @Override
   public void ancestorMoved(AncestorEvent event) {
   }
}
