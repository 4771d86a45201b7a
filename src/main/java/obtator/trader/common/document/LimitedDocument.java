package obtator.trader.common.document;

/**
 * Document that accepts every character and only enforces the maximum length.
 */
public class LimitedDocument extends FilteredDocument
{
  public LimitedDocument(int max, boolean filtering)
  {
    super(max, DEFAULT_FILTER, filtering);
  }

  @Override
  protected boolean accepts(char chr)
  {
    return true;
  }
}
