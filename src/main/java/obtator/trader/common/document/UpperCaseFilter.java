package obtator.trader.common.document;

/** Stores text in upper case. */
class UpperCaseFilter implements TextFilter
{
  @Override
  public String apply(String text)
  {
    return text.toUpperCase();
  }
}
