/*
 * Base for actions that may carry a Tag and build Swing buttons for themselves; subclasses supply
 * handleAction, and the final actionPerformed forwards to it. The button builders style buttons
 * and name them from the tag, but skip most of that once TraderAction's static overrides array is
 * non-null. createButtonConditional can set that array itself when StringUtils flags are present,
 * which changes every later button from any TraderAction.
 */
package obtator.trader.action;

import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComponent;

import trader.common.IconResource;

import obtator.jtscomponents.ActionButton;
import obtator.jtscomponents.plaf.modern.DefaultModernComponentStyle;
import obtator.jtscomponents.plaf.modern.ModernComponentStyle;
import obtator.jtscomponents.plaf.modern.ModernUIUtils.ButtonStyle;
import obtator.jutils.StringUtils;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.ErrorIcons;
import obtator.trader.common.UiComponents;
import obtator.trader.common.tag.Tag;

public abstract class TaggedTraderAction extends TraderAction {
    private static final ModernComponentStyle STYLE = new DefaultModernComponentStyle();
    private Tag tag;
    
    public TaggedTraderAction(String name) {
        this(name, ErrorIcons.DEFAULT);
    }
    
    public TaggedTraderAction(Tag tag) {
        // The translated text becomes the action name, and the tag is stored only after the
        // delegated constructor has run.
        this(tag.getTranslated(), ErrorIcons.DEFAULT);
        this.tag = tag;
    }
    
    public TaggedTraderAction(String name, IconResource resource) {
        super();
        setName(name);
        setSource(resource);
    }
    
    public Tag getTag() {
        return this.tag;
    }
    
    public abstract void handleAction(ActionEvent event);
    
    @Override
    public final void actionPerformed(ActionEvent event) {
        handleAction(event);
    }
    
    @Override
    public JButton createButton() {
    	int[] override = getOverrides();
        // If any overrides are set, the base button is returned without naming or rounded styling.
        JButton button = super.createButton();
        if(override == null){
	        if(StringUtils.isComponentNamingEnabled()) {
	            Tag tag = this.tag;
	            if (tag != null) {
	                // The button's component name is the resolved tag, set only when naming is
	                // enabled and a tag is present.
	                button.setName(tag.resolve());
	            }
	        }
	        UiComponents.getPreferredWidthWithInsets(button);
	        STYLE.applyRoundedStyle(button);
        }
        return button;
    }
    
    public JButton createStyledButton(Font f, ButtonStyle style) {
    	JButton b = new ActionButton(this);
    	int[] override = getOverrides();
    	UiComponents.getPreferredWidthWithInsets(b);
    	b.setFont(f);
    	boolean defaultStyle = style.defaultStyle();
    	if(override == null) {
    		// The style is chosen in order: default style wins, then borderless, then text only;
    		// otherwise no style method is applied.
    		if(defaultStyle) { STYLE.applyRoundedStyle(b); }
        	else if(style.borderless()) { STYLE.applyBorderlessStyle(b); }
        	else if(style.textOnly()) { STYLE.applyTextOnlyStyle(b); }
    		ComponentFactory.applyDefaults(b);
    		UiComponents.applyStyle((JComponent) b);
    		// Reused for naming: with no overrides the name depends on the naming setting, with
    		// overrides it depends on style.defaultStyle().
    		defaultStyle = StringUtils.isComponentNamingEnabled();
    	}

    	if(defaultStyle && tag != null) {
    		b.setName(tag.resolve());
    	}
    	
        return b;
    }
    
    public JButton createButtonConditional(boolean st) {
    	int[] override = getOverrides();
        JButton button = new ActionButton(this);
        boolean flag = StringUtils.isComponentNamingEnabled();
       
        if(override == null) {
        	if(flag && tag != null) {
        		button.setName(tag.resolve());
        	}
        	// From here flag decides whether getPreferredWidthWithInsets is called: the argument
        	// when there are no overrides, the naming setting when there are.
        	flag = st;
        }
        if(flag) 
        	UiComponents.getPreferredWidthWithInsets(button);
       
        STYLE.applyRoundedStyle(button);
        if(StringUtils.getFlags() != null) {
        	// Writes a new array into TraderAction's static field, so from then on every builder
        	// here takes its overrides path.
        	setOverrides(new int[5]);
        }
        
        return button;
    }
    
    public JButton createDefaultButton() {
        return createButtonConditional(true);
    }
}
