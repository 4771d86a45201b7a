package obtator.jclient;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import obtator.trader.common.url.LinkTarget;

class HyperlinkActivationListener implements HyperlinkListener {
	
	final HtmlInfoPanel owner;

	HyperlinkActivationListener(HtmlInfoPanel phtmlInfoPanel) {
		this.owner = phtmlInfoPanel;
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent e) {
		// Only activation opens a link; hover enter and exit events are ignored. The handler is
		// given the owning panel, not the event's URL.
		if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			LinkTarget.LINK_HANDLER.open(this.owner);
		}
	}
}
