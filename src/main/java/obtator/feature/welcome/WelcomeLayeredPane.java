package obtator.feature.welcome;

import java.awt.Dimension;

import javax.swing.JLayeredPane;

import obtator.feature.welcome.ads.AdImagePanel;
import obtator.jclient.LoginDialogsManager;
import obtator.jutils.StringUtils;

/**
 * Layered pane which locates adComponent on the splash.
 */
final class WelcomeLayeredPane extends JLayeredPane {

  final AdImagePanel adComponent;

  WelcomeLayeredPane(AdImagePanel adComponent) {
    super();
    this.adComponent = adComponent;
  }

  /**
   * Places the ad component in the bottom-left or bottom-right corner.
   */
  @Override
  public void doLayout() {
    // Without flags, the component keeps its current size, and its x comes from the scaled width,
    // not the pane width.
    StringUtils[] flags = AdCacheProvider.getGuards();
    Dimension dimension = adComponent.getScaledSize();
    if (flags != null) {
      adComponent.setSize(dimension);
      // When LoginDialogsManager reports dialogs enabled, the ad sits at the bottom-left.
      // Otherwise its right edge is measured from the pane width.
      if (LoginDialogsManager.isDialogEnabled()) {
        this.adComponent.setLocation(this.adComponent.getPaddingX(),
            this.getSize().height - this.adComponent.getSize().height
                - this.adComponent.getPaddingY());
        return;
      }
      dimension = this.getSize();
    }

    this.adComponent.setLocation(
        dimension.width - this.adComponent.getSize().width - this.adComponent.getPaddingX(),
        this.getSize().height - this.adComponent.getSize().height - this.adComponent.getPaddingY());
  }

}
