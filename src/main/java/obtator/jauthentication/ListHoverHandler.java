/*
 * Mouse-motion listener that updates an account list's tooltip with the protocol version of the
 * item under the pointer.
 */
package obtator.jauthentication;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JList;
import javax.swing.ListModel;

class ListHoverHandler extends MouseMotionAdapter {
   
   final AccountSelectionDialog owner;
   
   ListHoverHandler(AccountSelectionDialog owner) {
      this.owner = owner;
   }

   @Override
   public void mouseMoved(MouseEvent event) {
      boolean legacy = ObfuscationFlags.isLegacyMode();
      JList list = (JList)event.getSource();
      ListModel model = list.getModel();
      AccountListItem item = null;
      // locationToIndex gives -1 for an empty list; outside legacy mode the version is then null,
      // while legacy mode passes the null item to versionOf.
      int index = list.locationToIndex(event.getPoint());
      if (index > -1) {
         item = (AccountListItem)model.getElementAt(index);
      }
      TokenProtocolVersion type = legacy || item != null ? AccountListItem.versionOf(item) : null;
      AccountSelectionDialog.updateTooltip(event, list, type);
   }
   
}
