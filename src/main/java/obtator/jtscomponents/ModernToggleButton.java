/*
 * Toggle button for a ToggleGroupPanel whose look is carried in client properties: the button
 * style, text-only mode taken from the toolbar's paper mode, a hover colour from UIManager and a
 * selected colour from the toolbar. getInset reports the extra height given at construction, 0 by
 * default.
 */
package obtator.jtscomponents;

import java.awt.Cursor;

import javax.swing.JToggleButton;
import javax.swing.UIManager;

import obtator.jclient.ApplicationContext;
import obtator.jtscomponents.plaf.InsetProvider;
import obtator.jtscomponents.plaf.modern.ModernUIUtils;

class ModernToggleButton extends JToggleButton implements InsetProvider {

    public ModernToggleButton(ToggleGroupPanel toolbar, String text) {
        this(toolbar, text, 0);
    }

    public ModernToggleButton(ToggleGroupPanel toolbar, String text, int extraHeight) {
        super(text);
        this.toolbar = toolbar;
        this.extraHeight = extraHeight;
        putClientProperty("JTS_COMPONENT_UI_PROTECTED", true);
        putClientProperty("SUPPRESS_FOCUS_EFFECT", true);
        putClientProperty("ButtonStyle", ModernUIUtils.ButtonStyle.TOGGLE_BUTTON);
        putClientProperty("textOnly", toolbar.isPaperMode());
        applyColors();
        // With no tag, the extraHeight client property is set to the toolbar's gap, which can
        // differ from the value getInset returns. The button is registered with
        // ApplicationContext, and only a paper-mode toolbar gives it a hand cursor. With a tag
        // set, the button always gets one.
        if (ItemPopupMenu.getTag() == null) {
            putClientProperty("extraHeight", toolbar.getGap());
            ApplicationContext.getInstance().register(this);

            if (!toolbar.isPaperMode())
                return;
        }
        this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    private void applyColors() {
        putClientProperty("hoverOverColor", UIManager.getColor("ModernToggleButtonhoverOver.background"));
        this.putClientProperty("selectedBGColor", toolbar.getToggleBackground());

    }



    @Override
    public int getInset() {
        return extraHeight;
    }

    /**
     * Re-reads both colours, so later changes to UIManager or the toolbar take effect.
     */
    static void refreshColors(ModernToggleButton button) {
        button.applyColors();
    }

    /**
     * Drops the selection listeners the toolbar added.
     */
    static void release(ModernToggleButton button) {
        // Removes every action listener on the button, not only those the toolbar added.
        for (java.awt.event.ActionListener l : button.getActionListeners()) {
            button.removeActionListener(l);
        }
    }

    private int extraHeight;
    final ToggleGroupPanel toolbar;
}
