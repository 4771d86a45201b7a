package obtator.jclient;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Handler to process double clicks.
 */
class DoubleClickHandler extends MouseAdapter {

	/** The owning dialog to which this handler is assigned. */
	final TimeZoneDialog owner;

	/**
	 * Creates new handler
	 * @param tzDialog The owner.
	 */
	DoubleClickHandler(TimeZoneDialog tzDialog) {
		owner = tzDialog;
	}

	/**
	 * Processes double clicks.
	 * @param evt Click event.
	 */
	@Override
	public void mouseClicked(MouseEvent evt) {
		// With a callback, a popup-trigger click is ignored and the real click count decides. Only
		// a count of 2 or more calls onDoubleClick.
		String callback = ApplicationContext.getCallback();
		int clicks = evt.isPopupTrigger() ? 1 : 0;

		if (callback != null) {

			if (clicks != 0)
				return;

			clicks = evt.getClickCount();
		}
		if (clicks >= 2)
			TimeZoneDialog.onDoubleClick(owner);
	}
}
