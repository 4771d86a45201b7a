/*
 * Opens a popup of the settings' items under the panel's user name field when email login is on,
 * and passes it the panel's two validators. With a flow key, the popup is skipped when the
 * settings hold no items.
 */
package obtator.jclient;

import obtator.jtscomponents.ItemPopupMenu;

class ShowDialogTask implements Runnable {
   
   final LoginFormPanel owner;
   
   ShowDialogTask(LoginFormPanel owner) {
      
      this.owner = owner;
   }
   
   @Override
   public void run() {

      String CRASH_ = ApplicationContext.getFlowKey();
      boolean b = LoginFormPanel.isEmailLoginOf(owner);
      if (CRASH_ != null) {
         if (b) {
            b = LoginFormPanel.settingsOf(owner).getCount() > 0;
         }
      }
      if (b) {
          ItemPopupMenu m = new ItemPopupMenu(owner.getUserNameField(),
                                              LoginFormPanel.settingsOf(owner).getItems(),
                                              LoginFormPanel.validatorOf(owner),
                                              LoginFormPanel.secondaryValidatorOf(owner));
          m.show();
      }
   }
}
