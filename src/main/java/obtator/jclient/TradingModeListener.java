/*
 * Copies the cookbook mode combo's selection into the dialog's login context.
 */
package obtator.jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import obtator.jclient.login.CookbookLoginContext;
import obtator.trader.common.url.WebRegionMgr;

class TradingModeListener implements ActionListener
{
    final DemoLoginForm dialog;
    
    TradingModeListener(final DemoLoginForm dialog) {
        this.dialog = dialog;
    }
    
    /**
     * With a token set, the selection becomes the cookbook mode only if it is a
     * WebRegionMgr.CookbookMode and the login context is a CookbookLoginContext.
     */
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        final Object selectedItem = DemoLoginForm.getCookbookModeCombo(this.dialog).getSelectedItem();
        final boolean b = ApplicationContext.getToken() != null;
        final boolean b2 = selectedItem instanceof WebRegionMgr.CookbookMode;
        if (b) {
            if (!b2) {
                // A null selection fails the instanceof check and is logged as "null". Each
                // rejected case logs a warning that includes the offending item or context and
                // leaves the mode unchanged.
                ApplicationContext.getLogger().warn("unexpected mode [" + selectedItem + "]");
                return;
            }
            if (!(this.dialog.getLoginContext() instanceof CookbookLoginContext)) {
                ApplicationContext.getLogger().warn("unexpected context [" + this.dialog.getLoginContext() + "]");
                return;
            }
            ((CookbookLoginContext)this.dialog.getLoginContext()).setCookbookMode((WebRegionMgr.CookbookMode)selectedItem);
            return;
        }
        if (b2) {
            ((CookbookLoginContext)this.dialog.getLoginContext()).setCookbookMode((WebRegionMgr.CookbookMode)selectedItem);
        }
        ApplicationContext.getLogger().warn("unexpected context [" + this.dialog.getLoginContext() + "]");
        ApplicationContext.getLogger().warn("unexpected mode [" + selectedItem + "]");
    }
}
