package obtator.autoupdate;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import obtator.ji18n.Translations;
import obtator.jtscomponents.plaf.modern.DefaultModernComponentStyle;
import obtator.jtscomponents.plaf.modern.FontWidths;
import obtator.jtscomponents.plaf.modern.ModernComponentStyle;
import obtator.jutils.StringUtils;
import obtator.trader.common.UiComponents;
import obtator.trader.common.ErrorIcons;

/**
 * Update error dialog.
 *
 */
public class UpdateErrorDialog extends JDialog {
  
  //
  // Member data
  //
  private int spacing = FontWidths.getScaledWidth(14, 1.0);
  /**
   * Set only by onTryAgain; stays false if the dialog is closed any other way.
   */
  private boolean retryRequested;
  
  //
  // Constructors
  //
  public UpdateErrorDialog() {
    // A null owner and modal=true make setVisible(true) block the caller until dispose().
    super((Frame) null, Translations.translate("Update_Error"), true);
    String[] launchFlag = PreferredChannel.getLaunchArgs();
    
    // The window close button disposes without setting retryRequested, so closing reads as no
    // retry.
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setModal(true);
    setResizable(false);
    
    add(buildMainPanel());
    // Packed before centring so that the final size is known when the position is computed.
    pack();
    StringUtils.centerWindow(this);
    
    // Propagate the launch arguments state to the startup flag
    if (launchFlag != null) {
      // Runs after the dialog is built but before it is shown. PreferredChannelRenderer reads a
      // non-null startup flag and replaces the launch args.
      StringUtils.setStartupFlag(new int[3]);
    }
  }
  
  //
  // Getters
  //
  /**
   * Determines if a retry was requested.
   * 
   * @return <code>true</code> if a retry was requested, <code>false</code> otherwise
   */
  public boolean isRetryRequested() {
    return retryRequested;
  }
  
  //
  // User methods
  //
  /**
   * Builds the main panel.
   * 
   * @return the main panel
   */
  private JPanel buildMainPanel() {
    JPanel panel = UiComponents.createVerticalPanel();
    
    panel.add(buildMessagePanel());
    panel.add(Box.createVerticalStrut(spacing));
    panel.add(buildButtonPanel());
    
    return panel;
  }
  
  /**
   * Build the message panel.
   * 
   * @return the message panel
   */
  private JPanel buildMessagePanel() {
    JPanel iconPanel = UiComponents.createFlowPanel(new JLabel(ErrorIcons.ERROR.getIcon()), 0, 0, 0);
    JPanel panel = UiComponents.createHorizontalPanel();
    
    // Scaled border of 4 on each side, relative to the spacing.
    panel.setBorder(UiComponents.createScaledBorder(4, 4, 4, 4, spacing));
    panel.add(iconPanel);
    // Gap between the icon and the message is twice the spacing.
    panel.add(Box.createHorizontalStrut(spacing * 2));
    panel.add(new JLabel(Translations.translate("Update_Error_Message")));
    
    return panel;
  }
  
  /**
   * Builds the button panel.
   * 
   * @return the button panel
   */
  private JPanel buildButtonPanel() {
    ModernComponentStyle modernStyle = new DefaultModernComponentStyle();
    JButton button = new JButton(Translations.translate("Try_Again"));
    
    // The button cannot take keyboard focus, so it is triggered by mouse click.
    button.setFocusable(false);
    modernStyle.applyRoundedStyle(button);
    button.addActionListener(this::onTryAgain);
    
    // Right-aligned, with a horizontal gap of twice the spacing and a vertical gap of one spacing.
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, spacing * 2, spacing));
    
    // A 1-pixel top line divides the buttons from the message.
    panel.setBorder(
      BorderFactory.createMatteBorder(
        1,
        0,
        0,
        0,
        UIManager.getColor("ModernDialogDefaultdivider.foreground")
      )
    );
    panel.add(button);
    
    return panel;
  }
  
  /**
   * Called when Try Again button is clicked.
   * 
   * @param ignoredEvent the event that triggered this call
   */
  private void onTryAgain(ActionEvent ignoredEvent) {
    // Set before dispose() so the blocked caller reads true once setVisible returns.
    retryRequested = true;
    dispose();
  }
}
