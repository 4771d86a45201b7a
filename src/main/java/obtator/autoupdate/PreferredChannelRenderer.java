package obtator.autoupdate;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import obtator.jutils.StringUtils;

/**
 * List cell renderer for enum PreferredChannel.
 *
 */
public class PreferredChannelRenderer implements ListCellRenderer {
  
  //
  // Member data
  //
  private final IAutoUpdateService autoUpdateService = AutoUpdateServiceFactory.getService();
  private final ListCellRenderer delegate;
  
  //
  // Constructor
  //
  /**
   * Constructs an instance using the given list cell renderer delegate.
   * 
   * @param delegate the list cell renderer delegate
   */
  public PreferredChannelRenderer(ListCellRenderer delegate) {
    this.delegate = delegate;
  }
  
  //
  // Overridden methods
  //
  /**
   * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
   */
  @Override
  public Component getListCellRendererComponent(
    JList list,
    Object value,
    int index,
    boolean isSelected,
    boolean cellHasFocus
  ) {
    // The delegate must return a JLabel, or this cast throws ClassCastException.
    JLabel rendererComponent = (JLabel) delegate.getListCellRendererComponent(
      list,
      value,
      index,
      isSelected,
      cellHasFocus
    );
    // Render the currently preferred channel in bold italic
    String[] launchFlag = PreferredChannel.getLaunchArgs();
    if (launchFlag == null) {
      // Replaces the delegate's text with the constant name; the value must be a PreferredChannel.
      rendererComponent.setText(((PreferredChannel) value).name());
        
      if (value.equals(autoUpdateService.getPreferredChannel())) {
        Font oldFont = rendererComponent.getFont();
        // Keeps the original font name and size; only the style changes.
        rendererComponent.setFont(
          new Font(oldFont.getFontName(), Font.ITALIC | Font.BOLD, oldFont.getSize())
        );
      }
    }
    // Checked on every render after the label is built, so it only affects cells rendered later.
    if (StringUtils.getStartupFlag() != null) {
      // Reset the launch arguments when a startup flag is set
      PreferredChannel.setLaunchArgs(new String[1]);
    }
    
    return rendererComponent;
  }
}
