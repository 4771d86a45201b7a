package obtator.jclient;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import obtator.trader.common.ExternalBrowser;

class HyperlinkActivationListener implements HyperlinkListener {
	
	final HtmlInfoPanel owner;

	HyperlinkActivationListener(HtmlInfoPanel owner) {
		this.owner = owner;
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent e) {
		// Only activation opens a link; hover enter and exit events are ignored.
		if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			ExternalBrowser.openUrl(e.getURL().toString());
		}
	}
}
