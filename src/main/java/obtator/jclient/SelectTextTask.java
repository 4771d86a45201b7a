/*
 * Works on the login form panel's user name field. With a flow key, email login first stashes the
 * field's current text as the saved value. It then fills in the value of the last settings menu
 * item, or an empty string when there are none. For other logins the stashed text is put back when
 * there is one.
 */
package obtator.jclient;

import obtator.jtscomponents.MenuItem;

/**
 * Fills the user name field for email login, or restores its saved value, and selects its text.
 */
class SelectTextTask implements Runnable {
   
   final LoginFormPanel owner;
   
   SelectTextTask(LoginFormPanel owner) {
      
      this.owner = owner;
   }
   
   @Override
   public void run() {
      String CRASH_ = ApplicationContext.getFlowKey();
      if (CRASH_ != null) {
         if (LoginFormPanel.isEmailLoginOf(owner)) {
            LoginFormPanel.setSavedValue(owner, LoginFormPanel.userNameFieldOf(owner).getText());
                    String id = null;
   
                    // With three items, for example, the item at index 2 is used.
                    if (LoginFormPanel.settingsOf(owner).getCount() <= 0) {
                        id = "";
                    }
                    else {
                       MenuItem menuItem = LoginFormPanel.settingsOf(owner).getItems()
                                                     .get(LoginFormPanel.settingsOf(owner).getCount()
                                                                - 1);
                        id = menuItem.getValue();
                    }
                    LoginFormPanel.userNameFieldOf(owner).setText(id);
                    LoginFormPanel.userNameFieldOf(owner).setSelectionStart(0);
         }
         else {
            if (LoginFormPanel.getSavedValue(owner) != null) {
                LoginFormPanel.userNameFieldOf(owner).setText(LoginFormPanel.getSavedValue(owner));
            }
            LoginFormPanel.userNameFieldOf(owner).setSelectionStart(0);
         }
      }
      // Together with a start of 0 this selects the whole text, e.g. 0 to 3 for "abc"; without a
      // flow key only the end moves.
      LoginFormPanel.userNameFieldOf(owner).setSelectionEnd(LoginFormPanel.userNameFieldOf(owner)
                                   .getText().length());
  }
}
