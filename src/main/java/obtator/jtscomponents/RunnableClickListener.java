/*
 * Runs the given action on each mouse click the attached panel receives; ItemPopupMenu uses it for
 * a row's hide-after-remove task.
 */
package obtator.jtscomponents;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RunnableClickListener extends MouseAdapter {
    RunnableClickListener(GradientHoverPanel panel, Runnable action) {
        this.panel = panel;
        this.action = action;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
	action.run();
    }

    final GradientHoverPanel panel;
    final Runnable action;
};
