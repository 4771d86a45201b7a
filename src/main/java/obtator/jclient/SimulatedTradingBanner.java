/*
 * Shows a full-width, centred, white-on-colored simulated trading strip at the top, or an empty
 * gap in its place. The label text and font depend on whether login dialogs are enabled.
 * showBanner swaps the content and the opacity, then lays the panel out again.
 */
package obtator.jclient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import obtator.ArgumentProcessor;
import obtator.trader.common.UiComponents;

class SimulatedTradingBanner extends ColorExemptPanel {
    private final JLabel bannerLabel;

    SimulatedTradingBanner() {
        super(new BorderLayout(0, 0));
        bannerLabel = new JLabel(LoginDialogsManager.isDialogEnabled() ? " SIMULATED TRADING SIMULATED TRADING SIMULATED " : "SIMULATED TRADING");
        styleBanner();
    }

    private void styleBanner() {
        bannerLabel.setForeground(Color.WHITE);
        Font labelfont = UIManager.getFont("Label.font");
        UiComponents.protectFont(bannerLabel);
        if (LoginDialogsManager.isDialogEnabled()) {
            // In dialog mode the font is scaled to half the configured font size plus 2; a size of
            // 12 gives 8.
            bannerLabel.setFont(ApplicationContext.getFontScaler().scaleFont(labelfont, ArgumentProcessor.getFontSize() / 2 + 2));
        } else {
            bannerLabel.setFont(labelfont);
        }
        bannerLabel.setBackground(UIManager.getColor("SimulatedTradingBanner.background"));
        bannerLabel.setHorizontalAlignment(SwingConstants.CENTER);
        bannerLabel.setOpaque(true);
    }

    void showBanner(boolean show) {
        removeAll();
        if (show) {
            add(bannerLabel, BorderLayout.NORTH);
        }
        if (!show) {
            // The rigid area takes the label's last laid-out height so the space does not
            // collapse; before the label has ever been laid out, that height is 0.
            add(Box.createRigidArea(new Dimension(5, bannerLabel.getHeight())), BorderLayout.NORTH);
            setOpaque(false);
        } else {
            setOpaque(true);
        }
        revalidate();
        repaint();
    }
}
