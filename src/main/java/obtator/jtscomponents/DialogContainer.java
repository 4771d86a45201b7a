package obtator.jtscomponents;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;

/**
 * One frame that hosts the content of other windows (the login dialogs) in turn. setContent
 * takes over the window's content pane through the subclass's buildContent.
 */
public abstract class DialogContainer extends JFrame {
    private PanelOptions options;

    protected DialogContainer() {
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (options != null && options.isCanBeClose() && options.getCloseAction() != null) {
                    options.getCloseAction().run();
                }
            }
        });
    }

    /**
     * Builds this frame's content around the window's content, laid out by the options.
     */
    protected abstract void buildContent(Window window, PanelOptions panelOptions);

    public void setContent(Window content, PanelOptions panelOptions) {
        this.options = panelOptions;
        buildContent(content, panelOptions);
        if (panelOptions.getBackgroundColor() != null) {
            getContentPane().setBackground(panelOptions.getBackgroundColor());
        }
    }

    public void refreshLayout() {
        pack();
        if (!isVisible()) {
            setLocationRelativeTo(null);
        }
        repaint();
    }

    /**
     * A transparent panel holding the window's content pane.
     */
    protected JComponent createMainPanel(Window window) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);
        if (window instanceof RootPaneContainer) {
            panel.add(((RootPaneContainer) window).getContentPane(), BorderLayout.CENTER);
        }
        return panel;
    }
}
