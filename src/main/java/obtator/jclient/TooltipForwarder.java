/*
 * Holds one mouse event and later sends it again to its source component, but only while a Swing
 * tooltip is showing. Whether a tooltip is showing is read by reflection from a private field of
 * the shared ToolTipManager. With flowFlag() non-null, that check returns false while the server
 * bridge is active. setEventFor stores the event, dispatchPendingEvent sends it, and any exception
 * on that path is ignored.
 */
package obtator.jclient;

import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;

import obtator.iserver.ServerBridgeLocator;

/**
 * Forwards a stored mouse event to its source component while a tooltip
 * is showing, unless the component is marked as "Blocked".
 */
class TooltipForwarder {

	/**
	 * Never cleared, so each dispatchPendingEvent call sends the same event again until another
	 * one replaces it.
	 */
	private MouseEvent pendingEvent;
	
	private TooltipForwarder() {
	}

	/**
	 * With flowFlag() non-null, true when the server bridge is not active.
	 */
	private static boolean shouldForward() {
		boolean result = ServerBridgeLocator.getBridge().isActive();
		if(ApplicationContext.flowFlag() != null) {
			result = !result;
		}
		return result;
	}

	private void setEvent(MouseEvent val) {
		this.pendingEvent = val;
	}

	/**
	 * Checks through reflection whether the tooltip manager is showing a tip.
	 */
    static boolean isTooltipShowing() {
        boolean forward = shouldForward();
        if(ApplicationContext.flowFlag() != null) {
        	if(!forward) {
        		return false;
        	}
        	forward = false;
        }
        // Stays false if the field cannot be read, for example when it is absent in the running
        // JDK or access is refused.
        boolean isShowing = forward;
    	try {
    		Field tipShowing = ToolTipManager.sharedInstance().getClass().getDeclaredField("tipShowing");
    		tipShowing.setAccessible(true);
    		isShowing = tipShowing.getBoolean(ToolTipManager.sharedInstance());
    	} catch(Exception e) {
    		//Ignore
    	}
    	
    	return isShowing;
    }
    
	void dispatchPendingEvent() {
		try {
			//If we have no pending event
			if(this.pendingEvent == null) {
				return;
			}
			if(!isTooltipShowing()){
				return;
			}
			Object obj = ToolTipManager.sharedInstance();
			if(ApplicationContext.flowFlag() != null) {
				if(obj == null) {
					return;
				}
				obj = this.pendingEvent.getSource();
			}
			if(ApplicationContext.flowFlag() != null) {
				if(!(obj instanceof JComponent)) {
					return;
				}
				obj = this.pendingEvent.getSource();
			}
			// With flowFlag() non-null, reaching this line means the source is a JComponent.
			JComponent component = (JComponent)obj;
			if(ApplicationContext.flowFlag() != null) {
				if(component.getClientProperty("Blocked") != null) {
					return;
				}
			}
			// Component.dispatchEvent delivers the event on the calling thread.
			component.dispatchEvent(this.pendingEvent);
		} catch(Exception e) {
			//Ignore
		}
	}

	static void setEventFor(TooltipForwarder tooltipForwarder,
			MouseEvent e) {
		tooltipForwarder.setEvent(e);
	}

	/**
	 * Takes an AccessTag but does not store it; starts with no pending event.
	 */
	TooltipForwarder(AccessTag tag) {
		this();
	}
}
