/*
 * Action listener that flips the context's expanded state, notifies the panel, and then, unless
 * the display is fixed size, packs the context before updating its bounds.
 */
package obtator.jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener for toggle button to show/hide auxiliary view.
 * 
 */
class ViewToggleListener implements ActionListener {

    final LoginPanel view;

    ViewToggleListener(final LoginPanel view) {
        this.view = view;
    }

    public void actionPerformed(final ActionEvent e) {
        final String controlKey = ApplicationContext.getControlKey();
        if (controlKey != null) {
            if (!view.context.isExpanded()) {
                view.context.setExpanded(true);
                if (controlKey == null) {
                    view.context.setExpanded(false);
                }
            }
            else {
                view.context.setExpanded(false);
            }
        }
        else {
            view.context.setExpanded(false);
        }
        // onExpandedChanged runs before pack, so packing measures the panel after the change.
        LoginPanel.onExpandedChanged(view);
        if (controlKey != null) {
            if (DisplaySettings.isFixedSize()) {
                // A fixed size display keeps its bounds, so neither pack nor updateBounds runs.
                return;
            }
            view.context.pack();
            LoginPanel.afterPack(view);
        }
        view.context.updateBounds();
    }
}
