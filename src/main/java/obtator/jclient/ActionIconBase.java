/*
 * Base for tagged trader actions that can appear as a clickable label or as a raised key button.
 * Both kinds of widget share one ClickReleaseHandler built from this action. When iconKey is set,
 * the icon comes from the UI defaults entry with that key, and otherwise from the inherited icon.
 * Each instance is built with either a key modifier or an icon key, and the other field stays
 * null.
 */
package obtator.jclient;

import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.UIManager;

import trader.common.IconSource;
import obtator.trader.action.TaggedTraderAction;

abstract class ActionIconBase extends TaggedTraderAction {
	
	/**
	 * Set only by the String constructor; while it is null, getIcon returns the inherited icon.
	 */
	private String iconKey;
	
	private KeyModifier key;

	/**
	 * One listener instance is added to every label and key button this action creates, so all of
	 * them send their clicks to the same handler.
	 */
	private final MouseListener mouseListener = new ClickReleaseHandler(this);

	public JLabel createLabel() {
		ActionLabel result = new ActionLabel(this);
		result.addMouseListener(this.mouseListener);
		
		return result;
	}

	@Override
	public Icon getIcon() {
		Icon result;
		if(ApplicationContext.flowFlag() == null) {
			result = super.getIcon();
		}
		else {
			if(this.iconKey != null){
				// UI defaults may hold either the icon itself or a source for it
				Object obj = UIManager.get(this.iconKey);
				if(ApplicationContext.flowFlag() != null) {
					if(obj instanceof Icon) {
						result = (Icon)obj;
						return result;
					}
				}
				// An entry that is neither an Icon nor null is cast to IconSource, so any other
				// type stored under the key throws ClassCastException; a missing entry gives the
				// inherited icon.
				IconSource c = (IconSource)obj;
				if(ApplicationContext.flowFlag() != null) {
					if(c == null) {
						result = super.getIcon();
					}
					else {
						result = c.getNormalIcon();
					}
				}
				else {
					result = c.getNormalIcon();
				}
				if(ApplicationContext.flowFlag() != null) {
					return result;
				}
			}
			result = super.getIcon();
		}
		
		return result;
	}

    public Raised3DLabel createKeyButton() {
        // Built from key, which is null when this action was created with an icon key.
        Raised3DLabel result = new Raised3DLabel(this.key);
        result.addMouseListener(this.mouseListener);
        return result;
    }
	
	public ActionIconBase(KeyModifier key) {
		// The cast picks the superclass constructor that takes a String and passes null to it.
		super((String) null);
		this.key = key;
	}
	
	public ActionIconBase(String iconKey) {
		super((String) null);
		this.iconKey = iconKey;
	}
	
}
