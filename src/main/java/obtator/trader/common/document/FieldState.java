package obtator.trader.common.document;

import java.util.EventObject;

/**
 * The validation state of a FilteredDocument, sent to its ValidationListeners.
 */
public class FieldState extends EventObject
{
  private final boolean valid;
  private final boolean failed;

  public FieldState(FilteredDocument source, boolean valid, boolean failed)
  {
    super(source);
    this.valid = valid;
    this.failed = failed;
  }

  public boolean isInvalid()
  {
    return !valid;
  }

  public boolean isFailed()
  {
    return failed;
  }
}
