package obtator.trader.common.document;

/** Stores text as typed. */
class PassThroughFilter implements TextFilter
{
  @Override
  public String apply(String text)
  {
    return text;
  }
}
