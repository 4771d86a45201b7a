package obtator.trader.common.document;

/**
 * Converts the text a FilteredDocument stores.
 */
public interface TextFilter
{
  String apply(String text);
}
