package obtator.gstat;

import java.awt.Desktop;
import java.net.URI;

import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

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
        String href = ((Element) event.getCurrentTarget()).getAttribute("href");
        new Thread(() -> {
            try {
                Desktop.getDesktop().browse(new URI(href));
            } catch (Exception e) {
                GstatMessagePanel.getLogger().warn("Cannot open {}: {}", href, e.toString());
            }
        }, "OpenLink").start();
    }
}
