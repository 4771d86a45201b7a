package obtator;

import java.awt.Component;

import obtator.jutils.StringUtils;
import obtator.trader.common.UiComponents;
import obtator.trader.common.traverse.ComponentTraversal;
import obtator.trader.common.traverse.FontScaler;

final class ComponentVisitor extends FontScaler {

    final int mode;

    /**
     * Construct a component visitor that applies the font size for the specified mode.
     *
     * @param traversal the traversal handed to the font scaler
     * @param mode the mode passed to applyFontSize for each visited component
     */
    ComponentVisitor(ComponentTraversal traversal, int mode) {
        super(traversal);
        this.mode = mode;
    }

    /**
     * The traversal mechanism has passed a component to us for updating.. So do just that.
     *
     * @param c the component being traversed.
     */

    @Override
    public void visit(Component c) {
        StringUtils[] args = ArgumentProcessor.getArgs();
        // Font-protected components are skipped only when args exist; without args every component
        // is rescaled.
        if (args != null) { if (UiComponents.isFontProtected(c)) { return; } }
        // The same mode is applied to every visited component.
        applyFontSize(c, mode, null);
    }
}
