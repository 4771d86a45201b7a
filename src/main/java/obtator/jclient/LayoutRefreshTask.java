/*
 * Reapplies the dialog's layout and trading mode and restyles both login fields.
 */
package obtator.jclient;

import obtator.trader.common.document.HintPasswordField;
import obtator.trader.common.document.LauncherTextField;

class LayoutRefreshTask implements Runnable
{
    final DemoLoginForm dialog;
    
    LayoutRefreshTask(final DemoLoginForm dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void run() {
        this.dialog.layoutDialog();
        // The casts below expect the panel's field types.
        this.dialog.applyTradingMode();
        ((LauncherTextField)this.dialog.getLoginForm().getUserNameField()).configureUi();
        ((HintPasswordField)this.dialog.getLoginForm().getPasswordField()).configureUi();
        // The mode listener hears onTradingModeChanged before afterModeChange. Focus goes to the
        // user name field only after both calls.
        DemoLoginForm.getModeHandler(this.dialog).getListener().onTradingModeChanged();
        DemoLoginForm.getModeHandler(this.dialog).getListener().afterModeChange();
        ((LauncherTextField)this.dialog.getLoginForm().getUserNameField()).requestFocus();
    }
}
