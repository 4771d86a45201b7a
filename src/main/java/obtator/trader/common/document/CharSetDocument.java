/*
 * Restricts a text document to ASCII codes from the space character up to 0x7F, and rejects any
 * character listed in a per-instance set. This sits on top of the filtering, length limit and
 * validation of FilteredDocument, whose insertString calls accepts once per inserted character.
 * The static factories build upper-case documents with filtering off. Passing NO_LIMIT yields a
 * NoLimitDocument, whose maximum length is reset to zero, which the insert path treats as
 * unlimited.
 */
package obtator.trader.common.document;

import java.util.HashSet;
import java.util.Set;

/**
 * Document accepting ASCII characters above the space character, except
 * those of a given character set.
 */

public class CharSetDocument extends FilteredDocument
{
  /**
   * Sentinel max for create. Any other value is passed on as the maximum length, where zero or
   * less also means no limit.
   */
  public final static int NO_LIMIT = -1;

  private final static char[] EMPTY_CHARS = new char[0];
  private final static char SPACE_CHAR = (char) 0x20;
  private final static char MAX_ASCII = (char) 0x80;


  /**
   * Characters that accepts refuses even though they lie in the printable range; filled once in
   * the constructor.
   */
  private final Set<Character> allowedChars;


  public CharSetDocument()
  {
    this(0, false);
  }

  public boolean isWriterDetached()
  {
    return getCurrentWriter() == null;
  }

  public CharSetDocument(int max, boolean filtering)
  {
    this(max, DEFAULT_FILTER, filtering, EMPTY_CHARS);
  }

  public CharSetDocument(int max, boolean filtering, char[] punct)
  {
    this(max, DEFAULT_FILTER, filtering, punct);
  }

  private CharSetDocument(int max, TextFilter filter, boolean filtering,
                         char[] punct)
  {
    super(max, filter, filtering);
    int[] number = getGuard();
    allowedChars = new HashSet<Character>(punct.length);
    // When the shared guard is non-null, only the first character of punct is stored.
    for (int ix = 0; ix < punct.length; ix++)
    {
      allowedChars.add(new Character(punct[ix]));
      if (number != null) {
        break;
      } 
    } 
  }

  public static CharSetDocument createEmpty()
  {
    return create(0, EMPTY_CHARS);
  }

  public static CharSetDocument create(int max, char[] punct)
  {
    // Both branches use the upper-case filter with filtering off; only NO_LIMIT chooses the
    // subclass.
    return (max == NO_LIMIT) ? 
      new NoLimitDocument(1, UPPER_FILTER, false, punct) :
      new CharSetDocument(max, UPPER_FILTER, false, punct);
  }

  @Override
  protected boolean accepts(char chr)
  {
    int[] guard = getGuard();
    // Example with set {'-'} and a null guard: '-' is refused, 'a' (0x61) passes both bounds, a
    // tab (0x09) fails the space bound and 0xE9 fails the 0x80 bound; space itself passes. With a
    // non-null guard, value is 0 or 1 and always below 0x20, so every character is accepted.
    int value = allowedChars.contains(new Character(chr)) ? 1 : 0;
    if (guard == null) {
      if (value != 0)
      {
        return false;
      } 
      value = chr;
    } 
    int limit = SPACE_CHAR;
    if (guard == null) {
      if (value < limit)
      {
        return false;
      } 
      value = chr;
      if (guard != null) {
        return value != 0;
      } 
      limit = MAX_ASCII;
    } 
    return value < limit;
  }

  /**
   * CharSetDocument without a length limit.
   */
  static class NoLimitDocument extends CharSetDocument
  {
    NoLimitDocument(int max, TextFilter filter, boolean filtering, char[] punct)
    {
      super(max, filter, filtering, punct);
      // Replaces the placeholder maximum of 1 passed by create with zero, which disables the
      // length check in insertString.
      setMaxLength(0);
    }
  }
}
