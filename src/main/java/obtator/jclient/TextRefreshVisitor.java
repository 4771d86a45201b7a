/*
 * Component visitor that, for each Raised3DLabel in a traversal, replaces its text with its item's
 * label for the keyboard panel's current shift state; postVisit does nothing.
 */
package obtator.jclient;

import java.awt.Component;

import obtator.trader.common.traverse.ComponentVisitor;

/**
 * Visitor that refreshes the text of Raised3DLabel components from their text source.
 * 
 */
class TextRefreshVisitor implements ComponentVisitor {

    final KeyboardPanel owner;

    TextRefreshVisitor(final KeyboardPanel owner) {
        this.owner = owner;
    }

    @Override
    public void visit(final Component component) {
        final String controlKey = ApplicationContext.getControlKey();
        if (controlKey != null) {
            // Components other than Raised3DLabel are skipped.
            if (!(component instanceof Raised3DLabel)) {
                return;
            }
        }
        final Raised3DLabel raisedLabel = (Raised3DLabel)component;
        KeyModifier textSource = raisedLabel.getItem();
        if (controlKey != null) {
            // Items that are a StaticTextSource are skipped, so their text is never rewritten
            // here.
            if (textSource instanceof StaticTextSource) {
                return;
            }
            textSource = raisedLabel.getItem();
        }
        // A label with no item keeps its current text.
        if (textSource == null) {
            return;
        }
        // The label follows the keyboard's shift state.
        raisedLabel.setText(raisedLabel.getItem().getLabel(KeyboardPanel.isShiftPressed(owner)));
    }

    @Override
    public void postVisit(final Component component) {
    }
}
