/*
 * Borderless scroll pane for MessagePanel that widens its preferred size by 20 pixels. With debug
 * off, it also caps the preferred height at 300, so long message lists scroll instead of growing
 * the panel.
 */
package obtator.jutils;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.border.Border;

class MessageScrollPane extends JScrollPane
{
    final MessagePanel owner;

	MessageScrollPane(MessagePanel messagepanel, int verticalScrollBarPolicy,
			int horizontalScrollBarPolicy) {
        super(verticalScrollBarPolicy, horizontalScrollBarPolicy);
		owner = messagepanel;
	}
		
	@Override
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		boolean debugEnabled = AppLog.isDebugEnabled();
		// For example, a 400x520 size becomes 420x300 with debug off.
		size = new Dimension(size.width + 20, size.height);
		if(!debugEnabled) {
			if(size.height > 300) {
				size = new Dimension(size.width, 300);
			}
		}
		return size;
	}	              
                    
	/**
	 * Suppress border rendering
	 */
        @Override
        public Border getBorder()
        {
            return null;
        }
                  
}
