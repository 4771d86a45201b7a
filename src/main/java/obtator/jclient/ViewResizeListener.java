/*
 * Action listener that toggles the login panel's auxiliary panel, resizing the panel first unless
 * the display is fixed size, and sets the collapsed panel's visibility to the auxiliary panel's
 * earlier state.
 */
package obtator.jclient;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener that toggles the auxiliary panel and resizes the view.
 * 
 */
class ViewResizeListener implements ActionListener {

    final LoginPanel view;

    ViewResizeListener(final LoginPanel view) {
        this.view = view;
    }

    public void actionPerformed(final ActionEvent e) {
        final boolean auxVisible = view.auxPanel.isVisible();
        final String controlKey = ApplicationContext.getControlKey();
        final boolean fixedSize = DisplaySettings.isFixedSize();
        if (controlKey == null || !fixedSize) {
            if (controlKey != null && auxVisible) {
                // Hiding the auxiliary panel returns the view to its base size.
                view.setPreferredSize(new Dimension(view.getBaseWidth(), view.getBaseHeight()));
            }
            else {
                int extra = 0;
                if (controlKey != null && !view.context.isCompact()) {
                    // Showing it widens the view by a third of its preferred width unless the
                    // context is compact, so a 300 px auxiliary panel adds 100 px.
                    extra = view.auxPanel.getPreferredSize().width / 3;
                }
                view.setPreferredSize(new Dimension(view.getBaseWidth() + extra, view.getBaseHeight()));
            }
            view.relayout();
        }
        view.auxPanel.setVisible(controlKey != null ? !auxVisible : auxVisible);
        // The collapsed panel is optional; without it only the auxiliary panel changes.
        if (controlKey != null && view.collapsedPanel == null) {
            return;
        }
        view.collapsedPanel.setVisible(auxVisible);
    }
}
