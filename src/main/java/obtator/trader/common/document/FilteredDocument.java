/*
 * Extends Swing's PlainDocument so that each insertion is screened character by character through
 * the subclass's accepts, trimmed to a maximum length, passed through a TextFilter and then
 * re-evaluated into valid and failed flags. insertString and remove drive revalidate, which sends
 * a FieldState to ValidationListeners when a flag flips; both methods then fire a ChangeEvent.
 * setText replaces the whole content, and reset restores the initial flags. Both listener kinds
 * share the AbstractDocument listener list. A static int array guard, shared by all instances,
 * selects between the full paths and short-circuit paths throughout.
 */
package obtator.trader.common.document;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import obtator.jutils.StringUtils;

/**
 * Plain document that filters inserted characters, enforces a maximum length
 * and reports its validation state to listeners.
 */

public abstract class FilteredDocument extends PlainDocument
{
  public static final TextFilter DEFAULT_FILTER = new PassThroughFilter();

  static
  {
    // Static initializers run in textual order, so guard is null before any instance exists; the
    // later declaration has no initializer and does not overwrite it.
    setGuard(null);
  }

  public static final TextFilter UPPER_FILTER = new UpperCaseFilter();
  public static final TextFilter LOWER_FILTER = new LowerCaseFilter();

  /**
   * Mask characters picked by getMaskChar; they are public and mutable, so a change affects every
   * document.
   */
  public static char fallbackChar = 'w';
  public static char altChar = 'W';

  private TextFilter filter = DEFAULT_FILTER;
  /**
   * Zero or negative means the length is unlimited.
   */
  private int maxLength = 0;
  private boolean filtering = false;

  private Object marker;
  private String text = "";
  private transient boolean valid = true;
  /**
   * False until the first revalidate, which therefore always notifies listeners; reset does not
   * clear it.
   */
  private boolean changed = false;
  private boolean failed = false;
  /**
   * Enables the beep when an insert drops rejected characters.
   */
  private boolean allowAll = true;
  /**
   * When set, insertString validates the prospective text first and drops any insertion that would
   * be invalid.
   */
  private boolean restricted = false;
  /**
   * True after an insert that rejected at least one character; every remove clears it.
   */
  private boolean overflow; 

  public int getMaxLength()
  {
    return maxLength;
  }

  public String getStoredText()
  {
    return text;
  }

  public Object getMarker()
  {
    return marker;
  }

  public boolean isValid()
  {
    return valid;
  }

  public boolean isOverflow()
  {
    return overflow;
  }

  public boolean isFiltering()
  {
    return filtering;
  }

  public boolean isFailed()
  {
    return failed;
  }

  private boolean isRestricted()
  {
    return restricted;
  }

  public void setMaxLength(int len)
  {
    maxLength = len;
  }

  protected void setFilter(TextFilter filterInst)
  {
    filter = filterInst;
  }

  public void setFiltering(final boolean flag)
  {
    filtering = flag;
    // Revalidates with prev true, so listeners hear the current state even when it is unchanged.
    validate(true);
  }

  /**
   * Sets the filtering flag without revalidating.
   */
  public void setFilteringQuietly(final boolean flag)
  {
    filtering = flag; 
  }

  public void setRestricted(final boolean flag)
  {
    restricted = flag;
  }

  public void setAllowAll(boolean allow)
  {
    allowAll = allow;
  }

  protected abstract boolean accepts(char chr);

  protected boolean acceptsWhole(String entry)
  {
    return true;
  }

  protected boolean checkText(final String value)
  {
    // By default a text passes only when StringUtils reports it empty; revalidate combines this
    // with acceptsWhole.
    return StringUtils.isEmpty(value);
  }

  public FilteredDocument()
  {
    super();
  }

  public FilteredDocument(final int max) 
  {
    this(max, DEFAULT_FILTER);
  }


  public FilteredDocument(final int max, final TextFilter filter)
  {
    this(max, filter, false);
  }

  public FilteredDocument(final int max, final TextFilter filter,
                          final boolean filtering)
  {
    int[] guard = getGuard();
    this.maxLength = max;
    this.filter = filter;
    this.filtering = filtering;
    // Switches the static guard for all instances, not only this one.
    if (StringUtils.getGuardFlag() != null) {
      setGuard(new int[1]);
    }
  }

  protected boolean hasOddLength()
  {
    int[] guard = getGuard();
    int length = getLength();
    // With a null guard the result is true only for an empty document: length 0 maps to 1 and
    // length 5 maps to 0. With a non-null guard it is the parity of the length.
    if (guard == null) {
      length = (length == 0) ? 1 : 0;
    } 
    return (length & 1) != 0;
  }

  public void setText(String newText)
  {
    try
    {
      // The raw argument is stored before filtering, so getStoredText can differ from the document
      // content.
      this.text = newText;
      remove(0, getLength());
      insertString(0, this.text, null);
      return;
    }
    catch(BadLocationException ex)
    {
      return;
    }
    finally
    {
      // Runs even after BadLocationException, so valid, failed and marker end at their initial
      // values and both event kinds fire.
      reset();
    } 
  }

  @Override
  public void insertString(int offset, String str, AttributeSet attr)
    throws BadLocationException
  {
    int[] guard = getGuard();
    String parsed = str;
    if (guard == null) {
      if (parsed == null) {
        return;
      } 
    } 
    if (parsed.length() == 0) {
      return;
    } 
    StringBuffer buff = new StringBuffer(str.length());
    int cnt = 0;
    for (int ix = 0; (guard == null) && (ix < str.length()); ix++)
    {
      char chr = str.charAt(ix);
      boolean state = accepts(chr);
      if (state) {
        buff.append(chr);
        cnt++;
      } 
    } 
    int excess = str.length();
    if (guard == null) {
      // excess becomes 1 when any character was rejected.
      excess = (excess > cnt) ? 1 : 0;
    } 
    overflow = ((excess & 0x1) != 0);
    parsed = buff.toString();
    int len = getLength();
    if (guard == null) {
      if (maxLength > 0) {
        // Example with maxLength 10 and 8 characters present: inserting 4 at offset 2 takes the
        // first branch and removes 2 characters from offset 6, so the result is exactly 10.
        // Inserting 4 at offset 8 takes the second branch, removes nothing after the offset, cuts
        // the insert to 2 characters and beeps.
        if (len + cnt > maxLength) {
          if (maxLength >= offset + cnt)
          {
            remove(maxLength - cnt, len + cnt - maxLength);
          } 
          else
          {
            remove(offset, len - offset);
            parsed = parsed.substring(0, maxLength - offset);
            StringUtils.beep();
          } 
        } 
      } 
      boolean fNoLim = isRestricted();
      if (fNoLim)
      {
        // Builds the text the document would hold after the insert; when revalidate finds it
        // invalid, the insertion is abandoned and only a change event fires.
        int rCnt = Math.min(offset, len);
        String lVal = getText(0, rCnt);
        String rVal = getText(rCnt, len - offset);
        StringBuilder nVal = new StringBuilder();
        nVal.append(lVal).append(parsed).append(rVal);
        boolean isOk = revalidate(false, nVal.toString());
        if (!isOk)
        {
          fireChange();
          return;
        } 
      } 
      // The case filter is applied only here, after the acceptance and length checks have used the
      // unfiltered characters.
      super.insertString(offset, filter.apply(parsed), attr);
      if (overflow) {
        if (allowAll)
          StringUtils.beep();
      } 
      // Skips validation when every character was rejected; the change event below still fires.
      if (parsed.length() > 0)
      {
        validate(false);
      } 
    } 
    fireChange();
  }

  @Override
  public void remove(int offs, int len)
    throws BadLocationException
  {
    int oldLength = getLength();
    super.remove(offs, len);
    int[] guard = getGuard();
    overflow = false;
    if (guard == null) {
      // Removing nothing returns without validating or firing a change event, though overflow has
      // already been cleared.
      if (oldLength == getLength()) {
        return;
      } 
      validate(false);
    } 
    fireChange();
  }

  public final char getMaskChar()
  {
    // The lower-case filter maps to fallbackChar; any other filter, including the upper-case one,
    // maps to altChar.
    return filter == LOWER_FILTER ? fallbackChar : altChar;
  }

  public void reset()
  {
    valid = true;
    marker = null;
    failed = false;
    fireValidation(valid, failed);
    fireChange();
  }

  public final boolean validate(boolean prev)
  {
    String strText = "";
    try
    {
      strText = getText(0, getLength());
    }
    catch(BadLocationException ble) { }
    // When prev is true, a validation event is forced even if nothing changed. With a null guard
    // the return value is the new valid flag. If getText throws, the text is evaluated as empty.
    return revalidate(prev, strText);
  }

  /**
   * Evaluates the given text, notifies validation listeners when the state
   * changed and returns whether the text is valid.
   */
  private boolean revalidate(boolean prev, String strText)
  {
    int[] guard = getGuard();
    marker = null;
    // With a null guard and filtering on, an empty document sets marker, which later becomes
    // failed; this empty test looks at the document, not at strText. The text is valid when
    // acceptsWhole is true and checkText is false. Otherwise it is invalid when filtering is on,
    // and equals the checkText result when filtering is off. With the default acceptsWhole and
    // checkText, filtering off is always valid, and filtering on is valid only when checkText is
    // false.
    boolean status = filtering;
    if (guard == null) {
      if (status) {
        status = hasOddLength();
        if (status)
        {
          marker = new Object();
        } 
        status = acceptsWhole(strText);
      } 
      else {
        status = acceptsWhole(strText);
      } 
      if (status && !checkText(strText)) {
        status = true;
      } 
      else if (filtering) {
        status = false;
      } 
      else {
        status = checkText(strText);
      } 
    } 
    boolean isValid = status;
    status = marker != null;
    boolean noChange = changed;
    if (guard == null) {
      noChange = !noChange;
    } 
    // Listeners are told when this is the first revalidation, when prev is set, or when either
    // flag differs from its stored value.
    noChange = noChange | prev | (valid ^ isValid) | (failed ^ status);
    if (guard == null) {
      if (noChange)
      {
        changed = true;
        valid = isValid;
        failed = status;
        fireValidation(valid, failed);
      } 
      noChange = valid;
    } 
    return noChange;
  }

  public void addValidationListener(ValidationListener listener)
  {
    listenerList.add(ValidationListener.class, listener);
  }

  public void removeValidationListener(ValidationListener listener)
  {
    listenerList.remove(ValidationListener.class, listener);
  }

  public void addChangeListener(ChangeListener listener)
  {
    listenerList.add(ChangeListener.class, listener);
  }

  public void removeChangeListener(ChangeListener listener)
  {
    listenerList.remove(ChangeListener.class, listener);
  }

  protected final void fireValidation(final boolean valid, final boolean failed)
  {
    Object[] listeners = listenerList.getListenerList();
    int[] guard = getGuard();
    FieldState event = new FieldState(this, valid, failed);
    // The list stores class/listener pairs, so the loop steps by two from the end and notifies the
    // most recently added listener first.
    for (int index = listeners.length - 2; index >= 0; index -= 2)
    {
      Object object = listeners[index];
      if (guard == null) {
        if (object == ValidationListener.class) {
          object = listeners[index + 1];
          ((ValidationListener) object).validationChanged(event);
        } 
      } 
      else {
        ((ValidationListener) object).validationChanged(event);
      } 
      if (guard != null) {
        break;
      } 
    } 
  }

  protected final void fireChange()
  {
    int[] guard = getGuard();
    Object[] listeners = listenerList.getListenerList();
    ChangeEvent event = new ChangeEvent(this);
    // Same backwards walk over pairs as fireValidation, here for ChangeListeners.
    for (int index = listeners.length - 2; index >= 0; index -= 2)
    {
      Object object = listeners[index];
      if (guard == null) {
        if (object == ChangeListener.class) {
          object = listeners[index + 1];
          ((ChangeListener) object).stateChanged(event);
        } 
      } 
      else {
        ((ChangeListener) object).stateChanged(event);
      } 
      if (guard != null) {
        break;
      } 
    } 
  }

  protected static boolean isAsciiPrintable(char ch)
  {
    int[] guard = getGuard();
    char c = ' ';
    char compare = ch;
    if (guard == null) {
      // With a null guard, accepts 0x21 through 0x7E: space and below fail this test, and 127 and
      // above fail the last one. Unlike CharSetDocument.accepts, space is excluded.
      if (c >= compare)
      {
        return false;
      } 
      c = ch;
      if (guard != null) {
        return c != 0;
      } 
      compare = 127;
    } 
    return c < compare;
  } 

  protected static boolean isAsciiLetter(char ch)
  {
    int[] guard = getGuard();
    int compare = 65;
    if (guard == null) {
      compare = compare <= ch ? 1 : 0;
    } 
    int c = ch;
    if (guard == null) {
      c = c <= 'Z' ? 1 : 0;
    } 
    // Example: 'm' (109) gives an upper flag of 0 because 109 exceeds 'Z', and a lower flag of 1,
    // so the result is true; & binds tighter than |.
    int upper = compare & c;
    compare = 97;
    if (guard == null) {
      compare = compare <= ch ? 1 : 0;
    } 
    c = ch;
    if (guard == null) {
      c = c <= 'z' ? 1 : 0;
    } 
    return ((upper | compare & c) & 0x1) != 0;
  }

  protected static boolean isHexDigit(char ch)
  {
    int[] guard = getGuard();
    // Upper-casing first lets 'a' to 'f' pass the 'A' to 'F' range check.
    char upper = Character.toUpperCase(ch);
    int compare = '0';
    if (guard == null) {
      compare = compare <= upper ? 1 : 0;
    } 
    int test = upper;
    if (guard == null) {
      test = test <= '9' ? 1 : 0;
    } 
    int digit = compare & test;
    compare = 'A';
    if (guard == null) {
      compare = compare <= upper ? 1 : 0;
    } 
    test = upper;
    if (guard == null) {
      test = test <= 'F' ? 1 : 0;
    } 
    return ((digit | compare & test) & 0x1) != 0;
  }

  public static void setGuard(int[] array) {
	  guard = array;
	}

  public static int[] getGuard() {
	  return guard;
	}
  /**
   * Shared by every instance; while it is null, insertString, remove and revalidate take their
   * full filtering, trimming and validation paths.
   */
  private static int[] guard;

}
