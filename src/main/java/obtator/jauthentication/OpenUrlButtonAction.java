package obtator.jauthentication;

import java.awt.event.ActionEvent;

import javax.swing.JButton;

import obtator.trader.action.TaggedTraderAction;
import obtator.trader.common.tag.Tag;
import obtator.trader.common.url.LinkTarget;

/**
 * Tagged action that opens a link target when fired.
 */
final class OpenUrlButtonAction extends TaggedTraderAction {
    final LinkTarget urlHandler;
    
    final JButton button;
    
    OpenUrlButtonAction(Tag tag, LinkTarget urlHandler, JButton button) {
        super (tag);
        this.urlHandler = urlHandler;
        this.button = button;
    }
    
    @Override
    public void handleAction(ActionEvent event) {
        // The handler ignores the event's source and always passes the button supplied at
        // construction, so the link target receives that same button on every call.
        urlHandler.open(button);
    }
}
