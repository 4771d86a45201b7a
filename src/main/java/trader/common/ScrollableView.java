package trader.common;

import javax.swing.JScrollPane;

/**
 * A view whose content scrolls in a scroll pane.
 */
public interface ScrollableView {

    JScrollPane getScrollPane();

    void onLayoutChanged();
}
