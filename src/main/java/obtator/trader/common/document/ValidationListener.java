package obtator.trader.common.document;

import java.util.EventListener;

/**
 * Told when a FilteredDocument's validation state is evaluated.
 */
public interface ValidationListener extends EventListener
{
  void validationChanged(FieldState state);
}
