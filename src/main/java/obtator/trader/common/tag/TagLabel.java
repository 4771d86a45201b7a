/*
 * Swing labels whose text is the translation of a key, given either directly or as a Tag's
 * resolved key; createLabel also indents the label with a left padding border.
 */
package obtator.trader.common.tag;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import obtator.ji18n.Translations;
import obtator.jutils.StringUtils;
import obtator.trader.common.UiComponents;

public class TagLabel extends JLabel {

  public TagLabel(Tag tag) {
    // Resolving first means that on a non-standard connection the label shows the suffixed key's
    // translation when one exists.
    this(tag.resolve());
  }

  public TagLabel(String key) {
    super(Translations.translate(key));
  }

  public TagLabel(String key, String additionalText) {
    // additionalText is appended after translation and is not itself translated.
    super(Translations.translate(key) + additionalText);
  }
  public static TagLabel createLabel(String key) {
    TagLabel label = new TagLabel(key);
    boolean wbDisabled = Tag.isWbDisabled();
    // The empty border has only a left inset, the shared padding width, so the text is indented
    // with no visible line.
    label.setBorder(
      BorderFactory.createEmptyBorder(
        0, UiComponents.PADDING_SIZE.width, 0, 0));

    if (StringUtils.current() == null) return label;
    Tag.setWbEnabled(!wbDisabled);
    return label;
  }

  public static TagLabel createLabel(Tag tag) {
    return createLabel(tag.resolve());
  }
}
