/*
 * Paints the root pane behind a splash window. When the host splash screen has a logo image, it
 * stretches one picture over the whole pane, then draws a second image and two lines of tagline
 * text starting a fifth of the way down. Otherwise it fills the pane with a solid color. Every
 * branch ends in the normal root pane painting, so child components draw on top.
 */
package obtator.jclient;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JRootPane;

class BackgroundRootPane extends JRootPane {

    final SplashScreen backdrop;

    BackgroundRootPane(SplashScreen host) {
        backdrop = host;
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (SplashScreen.getLogoImage(backdrop) != null) {
            g.drawImage(SplashScreen.getBannerImage(backdrop), 0, 0, getWidth(), getHeight(), null);

            if (SplashScreen.getBackgroundImage(backdrop) == null) {
                super.paintComponent(g);
                return;
            }

            // The image starts one fifth of the way down: for a 500 pixel tall pane that is y =
            // 100. The two text lines sit two and three line heights below the image's bottom
            // edge.
            int imageTopY = getHeight() / 5;
            g.drawImage(SplashScreen.getBackgroundImage(backdrop), 20, imageTopY, null);
            g.setFont(SplashScreen.getLabelFont(backdrop));
            g.setColor(Color.LIGHT_GRAY);
            int lineHeight = g.getFontMetrics().getHeight();
            g.drawString("Trade stocks, options, futures, currencies, bonds", 20, imageTopY + SplashScreen.getBackgroundImage(backdrop).getHeight(null) + 2 * lineHeight);
            g.drawString("and crypto on 135 global exchanges", 20, imageTopY + SplashScreen.getBackgroundImage(backdrop).getHeight(null) + 3 * lineHeight);
            super.paintComponent(g);
            return;
        }

        setOpaque(true);
        if (SplashScreen.getTextColor(backdrop) != null) {
            g.setColor(SplashScreen.getAccentColor(backdrop));
        }

        g.fillRect(0, 0, getWidth(), getHeight());
        super.paintComponent(g);
    }
}
