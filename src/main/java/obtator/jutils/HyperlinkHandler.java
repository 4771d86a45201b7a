package obtator.jutils;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import obtator.trader.common.ExternalBrowser;

/**
 * Opens an activated link of a message pane in the browser.
 */
class HyperlinkHandler implements HyperlinkListener {

    final MessagePane pane;

    HyperlinkHandler(MessagePane pane) {
        this.pane = pane;
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent event) {
        if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            ExternalBrowser.openUrl(event.getURL() != null ? event.getURL().toString() : event.getDescription());
        }
    }
}
