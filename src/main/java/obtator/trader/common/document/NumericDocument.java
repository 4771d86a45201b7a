package obtator.trader.common.document;

/**
 * Document for numbers: digits and a decimal point, a leading minus sign when negatives are
 * allowed. The whole text is valid when it reads as a number (or, when the value may be empty,
 * when it is empty).
 */
public class NumericDocument extends FilteredDocument
{
  private final boolean allowNegatives;

  public NumericDocument(int maxLength, boolean allowNegatives)
  {
    super(maxLength, DEFAULT_FILTER, false);
    this.allowNegatives = allowNegatives;
  }

  /** Negatives allowed, no length limit; an empty value is invalid unless nullable. */
  public NumericDocument(boolean nullableValue)
  {
    super(0, DEFAULT_FILTER, !nullableValue);
    this.allowNegatives = true;
  }

  @Override
  protected boolean accepts(char chr)
  {
    return (chr >= '0' && chr <= '9') || chr == '.' || (allowNegatives && chr == '-');
  }

  @Override
  protected boolean acceptsWhole(String entry)
  {
    if (entry.isEmpty())
    {
      return true;
    }
    try
    {
      Double.parseDouble(entry);
      return true;
    }
    catch (NumberFormatException e)
    {
      return false;
    }
  }
}
