package obtator.trader.common.document;

/** Stores text in lower case. */
class LowerCaseFilter implements TextFilter
{
  @Override
  public String apply(String text)
  {
    return text.toLowerCase();
  }
}
