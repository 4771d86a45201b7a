/*
 * Stacks the login header panel over a scroll pane that holds the form panel, with vertical glue
 * below so spare height stays at the bottom. The scroll pane's preferred height is the form's own
 * height. If header plus form would pass 85% of the screen height, the form area shrinks and
 * scrolls instead.
 */
package obtator.jclient;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import trader.common.ScrollableView;

public class LoginScrollPanel extends JPanel implements ScrollableView, LoginPanelContainer {
    private static final int scrollUnitIncrement = 10;
    private static final int bottomGap = 5;
    private LoginFormPanel2 formPanel;
    private LoginPanel topPanel;
    protected JScrollPane scrollPane = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    @Override
    public LoginPanelBase getTopPanel() {
        return topPanel;
    }

    @Override
    public LoginFormPanel2 getFormPanel() {
        return formPanel;
    }

    @Override
    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    @Override
    public void onLayoutChanged() {
    }

    public LoginScrollPanel(DemoLoginForm host) {
        scrollPane.setOpaque(false);
        scrollPane.getVerticalScrollBar().setUnitIncrement(10);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 5));
        buildPanels(host);
    }

    protected void buildPanels(DemoLoginForm host) {
        host.applyTheme((JComponent) this);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        topPanel = new LoginPanel(host);
        formPanel = new LoginFormPanel2(host);
        // Both topPanel and formPanel must exist before this call, since computeScrollHeight reads
        // their preferred heights.
        scrollPane.setPreferredSize(new Dimension(0, computeScrollHeight()));
        scrollPane.setViewportView(formPanel);
        add(topPanel);
        add(scrollPane);
        add(Box.createVerticalGlue());
        updateVisibility(host);
    }

    @Override
    public void updateVisibility(DemoLoginForm host) {
        // This only hides the scroll pane; nothing here shows it again.
        if (!host.isFormVisible()) {
            scrollPane.setVisible(false);
        }
    }

    public int computeScrollHeight() {
        Dimension desktopSize = Toolkit.getDefaultToolkit().getScreenSize();
        int topHeight = getTopPanel().getPreferredSize().height;
        int height = topHeight + getFormPanel().getPreferredSize().height;
        // Keep the whole panel within 85% of the screen height
        if (0.85 * (double) desktopSize.height < (double) height) {
            return (int) (0.85 * (double) desktopSize.height) - topHeight;
        }
        return getFormPanel().getPreferredSize().height;
    }
}
