package obtator.trader.common.traverse;

import java.awt.Component;

/**
 * Font size policy of a FontScaler: the size for all components, and the size for one component
 * (FontScaler.NO_SIZE when it has none).
 */
public interface ComponentTraversal {
  int getFontSize();

  int getFontSize(Component component);
}
