package obtator.gstat;

import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

import obtator.trader.common.ExternalBrowser;

/**
 * Opens a clicked link of a status page in the browser instead of the page's web view.
 */
class LinkClickListener implements EventListener {

    final GstatMessagePanel owner;

    LinkClickListener(GstatMessagePanel owner) {
        this.owner = owner;
    }

    @Override
    public void handleEvent(Event event) {
        event.preventDefault();
        ExternalBrowser.openUrl(((Element) event.getCurrentTarget()).getAttribute("href"));
    }
}
