package obtator.jutils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.event.HyperlinkEvent;

/**
 * Runs the listener mapped to an activated link's target (e.g. "#change_pass"); other links open
 * in the browser.
 */
class MappedHyperlinkHandler extends HyperlinkHandler {

    private final Map<String, ActionListener> listeners;
    private final String message;

    MappedHyperlinkHandler(MessagePane pane, Map<String, ActionListener> listeners, String message) {
        super(pane);
        this.listeners = listeners;
        this.message = message;
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent event) {
        if (event.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
            return;
        }
        ActionListener listener = listeners.get(event.getDescription());
        if (listener != null) {
            listener.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, event.getDescription()));
        } else {
            AppLog.debug("Link " + event.getDescription() + " of " + message);
            super.hyperlinkUpdate(event);
        }
    }
}
