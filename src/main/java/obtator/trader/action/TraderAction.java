/*
 * Swing Action base that keeps name, display name, icon and visibility in AbstractAction's value
 * table and builds a default-styled ActionButton. An IconResource can supply the icon. A single
 * static overrides array, shared by every TraderAction, switches subclasses and isVisible between
 * their normal and override behaviour.
 */
package obtator.trader.action;

import java.awt.Image;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;

import trader.common.IconResource;

import obtator.jtscomponents.ActionButton;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.UiComponents;

public abstract class TraderAction extends AbstractAction {
    /**
     * Custom value-table keys beside the standard NAME and SMALL_ICON; putValue under them
     * notifies property-change listeners like any other key.
     */
    public static final String visibleKey = "jts-visible";
    public static final String nameKey = "jts-name";

    private IconResource source;
    /**
     * Static, so setOverrides affects all action instances at once; it starts null.
     */
    private static int[] overrides;

    static {
    	if(getOverrides()!=null) {
    		setOverrides(new int[5]);
    	}
    }
    
    public TraderAction() {
    }

    public TraderAction(String name) {
        super(name);
    }

    public TraderAction(String name, IconResource resource) {
        // The icon comes first from getIcon; setSource may then replace it with an ImageIcon built
        // from getImage.
        super(name, resource.getIcon());
        setSource(resource);
    }

    public JButton createButton() {
        JButton button = new ActionButton(this);
        ComponentFactory.applyDefaults(button);
        UiComponents.applyStyle((JComponent) button);
        return button;
    }

    public void setName(String name) {
        putValue(NAME, name);
    }

    public void setDisplayName(String displayName) {
        putValue(nameKey, displayName);
    }

    public void setIcon(Icon icon) {
        putValue(SMALL_ICON, icon);
    }

    public String getName() {
        return (String) getValue(NAME);
    }

    public String getDisplayName() {
        return (String) getValue(nameKey);
    }

    public Icon getIcon() {
        return (Icon) getValue(SMALL_ICON);
    }

    public IconResource getSource() {
        return this.source;
    }

    public void setSource(IconResource resource) {
        // A null resource leaves both the source and the current icon unchanged.
        if (resource == null) {
            return;
        }
        this.source = resource;
        Image image = resource.getImage();
        // If the resource has no image, the icon already set stays in place.
        if (image != null) {
            putValue(SMALL_ICON, new ImageIcon(image));
        }
    }

    public boolean isVisible() {
        Boolean visible = (Boolean) getValue(visibleKey);
        int[] override = getOverrides();
        // Without overrides, a missing visibility value counts as visible.
        if(override == null)
        return visible == null ? true : visible;
        return visible;
    }

    public void setVisible(boolean visible) {
        putValue(visibleKey, visible);
    }
    
    public static void setOverrides(int[] override) { overrides = override; }

    public static int[] getOverrides() { return overrides; }   
}
