/*
 * Runs as an action on the info panel. The panel is hidden first, then its enclosing window is
 * packed so it shrinks to the remaining content. HIDE_INFO_PANEL is then added to the display
 * options and the whole set is written to the ini file.
 */
package obtator.jclient;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import obtator.jsetting.IniFile;
import obtator.jutils.StringUtils;
import obtator.trader.action.TraderAction;

/**
 * Hides the info panel, repacks its window and saves the choice.
 */
class HideAndPackAction extends TraderAction {

   final HtmlInfoPanel dialog;

   HideAndPackAction(HtmlInfoPanel dialog) {

      super();
      this.dialog = dialog;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      // Hiding comes before pack, so the packed size no longer counts the panel.
      dialog.setVisible(false);
      Window parent = SwingUtilities.getWindowAncestor(dialog);
      String BError = ApplicationContext.getFlowKey();
      Window window = parent;
      // With a flow key, a panel without a window ancestor is left unpacked; without one, pack is
      // called directly.
      if (BError != null) {
         if (window != null) {
            window = parent;
            window.pack();
         }
      } else {
         window.pack();
      }

      DisplayOptions saveINIListener = StringUtils.getInstance().getDisplayOptions();
      saveINIListener.add(DisplayOptions.HIDE_INFO_PANEL);
      IniFile.saveDisplayOptions(saveINIListener);
   }
}
