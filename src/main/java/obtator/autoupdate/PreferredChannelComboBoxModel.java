package obtator.autoupdate;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box model for enum PreferredChannel.
 *
 */
public class PreferredChannelComboBoxModel extends DefaultComboBoxModel<PreferredChannel> {
  
  //
  // Constructor
  //
  /**
   * Default constructor.
   */
  public PreferredChannelComboBoxModel() {
    super();
    
    // Show an entry for each enabled channel
    String[] launchFlag = PreferredChannel.getLaunchArgs();
    for (PreferredChannel channel : PreferredChannel.values()) {
      // With launch args present, the model stays empty and nothing is selected, because the
      // return also skips the selection.
      if (launchFlag != null)
        return;
      
      // Only enabled channels are added, in declaration order.
      if (channel.isEnabled())
        addElement(channel);
    }
    
    // Select the current channel
    setSelectedItem(AutoUpdateServiceFactory.getService().getPreferredChannel());
  }
}
