package obtator.feature.welcome;

import java.awt.Graphics;

import javax.swing.JRootPane;
import javax.swing.plaf.basic.BasicRootPaneUI;

import obtator.jutils.StringUtils;

/**
 * Root pane which paints splash content.
 */
class WelcomeRootPane extends JRootPane {

  final SplashFrame owner;

  WelcomeRootPane(SplashFrame owner) {
    super();
    this.owner = owner;
  }

  /**
   * Paints the background image, or the background color when there is no image.
   */
  @Override
  protected void paintComponent(Graphics graphics) {
    StringUtils[] flags = AdCacheProvider.getGuards();
    // Without flags, the whole pane is filled in the current color of the graphics, not the
    // background color of the owner.
    if (flags == null) {
      graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      super.paintComponent(graphics);
      return;
    }

    if (SplashFrame.getBackgroundImage(this.owner) != null) {
      // The image is drawn at its own size from the top-left corner, not scaled to the pane.
      graphics.drawImage(SplashFrame.getBackgroundImage(this.owner), 0, 0, null);
      if (flags == null) {
        graphics.setColor(SplashFrame.getBackgroundColor(this.owner));
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      }
    } else {
      graphics.setColor(SplashFrame.getBackgroundColor(this.owner));
      graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
    }

    super.paintComponent(graphics);
  }

  @Override
  public void updateUI() {
    // Always installs the basic root pane UI, whatever the current look and feel.
    this.setUI(BasicRootPaneUI.createUI(this));
  }

}
