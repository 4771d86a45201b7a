/*
 * Value holding an optional JFrame, a bare name and a display title, each final and set once in
 * the constructors. buildTitle trims the name, prepends the prefix unless the text already starts
 * with it, and appends the suffix unless it already ends with it. toString returns that display
 * title.
 */
package obtator.jtscomponents;

import javax.swing.JFrame;

import obtator.jutils.StringUtils;

public class WindowTitle {

  // ================================================================================
  // Data Members
  // ================================================================================

  private final JFrame frame;
  private final String name;
  private final String title;


  // ================================================================================
  // Access (Get methods)
  // ================================================================================

  public String getName() {
    return this.name;
  }
  
  public JFrame getFrame() {
    return this.frame;
  }


  // ================================================================================
  // Construction
  // ================================================================================

  public WindowTitle(String aName) {
    this((JFrame) null, aName);
  }


  public WindowTitle(JFrame aFrame, String aName) {
    this(aFrame, "", aName, "");
  }


  public WindowTitle(String prefix, String aName, String suffix) {
    this((JFrame) null, prefix, aName, suffix);
  }


  public WindowTitle(JFrame aFrame, String prefix, String aName, String suffix) {
    super();

    this.frame = aFrame;
    this.name = aName;
    this.title = buildTitle(prefix, aName, suffix);
  }


  public WindowTitle(String prefix, WindowTitle aTitle, String suffix) {
    super();

    this.frame = aTitle.frame;
    this.name = aTitle.name;
    // Wraps the other title's full display text, not its bare name, and keeps its name and frame.
    // E.g. a title "Orders" wrapped with prefix "Demo: " shows "Demo: Orders", but getName stays
    // "Orders".
    this.title = buildTitle(prefix, aTitle.title, suffix);
  }


  private String buildTitle(String prefix, String aName, String suffix) {

    // The checks run on the trimmed name, and a prefix or suffix already present is not added
    // twice. E.g. name " Orders " with suffix " (2)" gives "Orders (2)", and name "Orders" with
    // prefix "Ord" stays "Orders".
    String buf = StringUtils.trim(aName);

    String tag = ItemPopupMenu.getTag();
    boolean present = StringUtils.isNotEmpty(prefix);

    // With a non-null ItemPopupMenu tag, neither prefix nor suffix is added and the trimmed name
    // is returned.
    if (tag == null) {

      if (present) {
        present = buf.startsWith(prefix);

        if (tag != null)
          return buf;

        if (!present) {
          buf = prefix + buf;
        }
      }

      present = StringUtils.isNotEmpty(suffix);
    }

    if (present) {

      if (tag != null)
        return buf;

      if (!buf.endsWith(suffix)) {
        buf = buf + suffix;
      }
    }

    return buf;
  }


  // ================================================================================
  // Overrides
  // ================================================================================

  public String toString() {
    return this.title;
  }
}
