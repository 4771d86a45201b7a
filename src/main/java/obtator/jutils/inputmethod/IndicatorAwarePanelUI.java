/*
 * Computes the preferred size of an IndicatorPanel so that children reporting isIndicatorVisible()
 * true add height but not width.
 */
package obtator.jutils.inputmethod;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicPanelUI;

import obtator.jtscomponents.PreferWidth;

class IndicatorAwarePanelUI extends BasicPanelUI {
    final IndicatorPanel owner;

    IndicatorAwarePanelUI(IndicatorPanel aThis) {
        owner = aThis;
    }


    @Override
    public Dimension getPreferredSize(JComponent c) {
        boolean state = InputMethods.isActive();
        int width = 0;
        int height = 0;
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component child = c.getComponent(i);
            Dimension dimension = child.getPreferredSize();
            if (!state) {
                // While input methods are inactive, the first child's size is returned unchanged;
                // with no children the result is 0 by 0.
                return dimension;
            }
            // children reporting true do not take part in the width, only in the height
            if (!(child instanceof PreferWidth) || !((PreferWidth) child).isIndicatorVisible()) {
                // E.g. a 120x16 label beside a 200x20 warning label reporting true gives 120x20.
                width = Math.max(dimension.width, width);
            }
            height = Math.max(dimension.height, height);
        }

        return new Dimension(width, height);
    }
}
