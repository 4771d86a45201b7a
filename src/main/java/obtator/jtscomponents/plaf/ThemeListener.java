package obtator.jtscomponents.plaf;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Switches the look and feel to the theme named by the event's new value and updates the open
 * windows.
 */
public class ThemeListener implements PropertyChangeListener {
	private static final Logger LOG = LogManager.getLogger(ThemeListener.class);

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		try {
			MetalLookAndFeel.setCurrentTheme(ThemeManager.createTheme((String) evt.getNewValue()));
			UIManager.setLookAndFeel(new JtsLookAndFeel());
			for (Window window : Window.getWindows()) {
				PlafUtils.apply(window);
			}
		} catch (Exception e) {
			LOG.error("Theme switch failed", e);
		}
	}
}
