package obtator.trader.common;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Keeps the second component's height matched to the first one's when the first is resized.
 */
class ComponentSizeSync extends ComponentAdapter {
	private final Component source;
	private final Component target;

	ComponentSizeSync(final Component source, final Component target) {
		this.source = source;
		this.target = target;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void componentResized(final ComponentEvent e) {
		UiComponents.matchHeights(source, target);
	}
}
