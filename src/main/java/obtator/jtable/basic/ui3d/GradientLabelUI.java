/*
 * Abstract label UI that can paint a GradientLabel's background as four stacked vertical gradient
 * bands, then draws the label's text and a right-aligned icon. Subclasses supply the five colour
 * functions that turn the label background into band colours. The static cachedStrings array is
 * state shared by every instance: the static initializer makes it non-null, and paintEnabledText
 * and toPixelWidth behave differently when it is null. paintFillBar is a solid, single-rectangle
 * variant of the band geometry.
 */
package obtator.jtable.basic.ui3d;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

import obtator.jtable.basic.GradientLabel;
import obtator.jtscomponents.plaf.MnemonicTextRenderer;
import obtator.jutils.StringUtils;

public abstract class GradientLabelUI
    extends BasicLabelUI {

  // ================================================================================
  // Static Data Members
  // ================================================================================

  private static String[] cachedStrings;

  // ================================================================================
  // Construction and Initialization
  // ================================================================================

  static {

    if (getCachedStrings() == null) {

      setCachedStrings(new String[1]);
    }
  }

  // ================================================================================
  // Methods
  // ================================================================================

  protected abstract Color lightTopColor(Color paramColor);

  /**
   * paintBands uses these in pairs as top and bottom stops: lightTop to lightBottom, lightBottom
   * to darkTop, darkTop to darkBottom, then darkBottom to borderColor, so each band starts at the
   * colour where the previous one ended.
   */
  protected abstract Color lightBottomColor(Color paramColor);

  protected abstract Color darkTopColor(Color paramColor);

  protected abstract Color darkBottomColor(Color paramColor);

  protected abstract Color borderColor(Color paramColor);

  // ================================================================================
  // Overrides
  // ================================================================================

  public void update(Graphics graphics, JComponent component) {

    super.update(graphics, component);
  }

  // ================================================================================
  // Overrides (Paint methods)
  // ================================================================================

  protected void paintEnabledText(JLabel aLabel, Graphics aGraphic, String aText, int xPos, int yPos) {

    String[] cache = getCachedStrings();
    JLabel label = aLabel;

    // A null cache skips both the gradient and the text, so only the icon is painted.
    if (cache != null) {

      // isGradientEnabled casts the label, so any label that is not a GradientLabel throws
      // ClassCastException here.
      if (isGradientEnabled(label)) {

        Graphics2D g = (Graphics2D) aGraphic;
        // The bounds start at 0,0 and take the label's size, and percent 100 with leftAligned
        // makes toPixelWidth return the full width, so the bands cover the whole label behind the
        // text.
        paintBands(new Rectangle(aLabel.getSize()), g, 100.0D, true, aLabel.getBackground());
      }

      paintText(aLabel, aGraphic, aText, xPos, yPos);

      label = aLabel;
    }

    Icon icon = label.getIcon();

    if (icon != null) {

      paintLabelIcon(aLabel, aGraphic, icon);
    }
  }

  // ================================================================================
  // Paint methods (package private)
  // ================================================================================

  static void paintText(JLabel label, Graphics graphics, String text, int x, int y) {

    graphics.setColor(label.getForeground());
    MnemonicTextRenderer.drawText(graphics, text, x, y);
  }

  private static void paintLabelIcon(JLabel label, Graphics graphics, Icon icon) {

    // The icon's right edge sits 3 pixels inside the label. Vertical centring uses integer halves,
    // e.g. a label height of 21 and an icon height of 16 give 10 - 8 = 2.
    icon.paintIcon(label, graphics, label.getWidth() - icon.getIconWidth() - 3,
        label.getHeight() / 2 - icon.getIconHeight() / 2);
  }

  /**
   * Turns a percentage into pixels of the bounds width: 100 returns the width exactly, and e.g. 25
   * of a 200-pixel width gives 0.25 * 200 = 50. With a null cache the percent is instead
   * multiplied by 100.
   */
  private static double toPixelWidth(Rectangle bounds, double percent) {

    String[] cache = getCachedStrings();
    double value = percent;
    double scale = 100.0D;

    if (cache != null) {
      if (value == scale) {

        return bounds.getWidth();
      }

      value = percent / 100.0D;
      scale = bounds.getWidth();
    }

    return value * scale;
  }

  /**
   * Splits the height into four equal bands, e.g. a height of 20 gives bands of 5 at y, y + 5, y +
   * 10 and y + 15. Left-aligned bands run from the left edge across the percent width; otherwise
   * they start at the percent offset and use the full bounds width.
   */
  public void paintBands(Rectangle bounds, Graphics2D g, double percent, boolean leftAligned, Color color) {

    String[] cache = getCachedStrings();
    double left = leftAligned ? 0.0D : toPixelWidth(bounds, percent);
    double width = leftAligned ? toPixelWidth(bounds, percent) : bounds.getWidth();
    double bandHeight = bounds.getHeight() / 4.0D;
    fillGradientRect(g, lightTopColor(color), lightBottomColor(color), new Rectangle2D.Double(left + bounds.x, bounds.y,
        width, bandHeight));
    fillGradientRect(g, lightBottomColor(color), darkTopColor(color), new Rectangle2D.Double(left + bounds.x, bounds.y
        + bandHeight, width, bandHeight));
    fillGradientRect(g, darkTopColor(color), darkBottomColor(color), new Rectangle2D.Double(left + bounds.x, bounds.y + 2
        * bandHeight, width, bandHeight));
    fillGradientRect(g, darkBottomColor(color), borderColor(color), new Rectangle2D.Double(left + bounds.x, bounds.y + 3
        * bandHeight, width, bandHeight));

    if (cache == null) {

      StringUtils.reserve(new int[3]);
    }
  }

  static void paintFillBar(Rectangle bounds, Graphics graphics, double percent, boolean leftAligned, Color color) {

    getCachedStrings();
    double left = leftAligned ? 0.0D : toPixelWidth(bounds, percent);
    double width = leftAligned ? toPixelWidth(bounds, percent) : bounds.getWidth();
    fillSolidRect(graphics, color, new Rectangle2D.Double(left + bounds.x, bounds.y, width, bounds.getHeight()));

    // When StringUtils.getDefault() is non-null, the shared cache is replaced by a new two-element
    // array. It stays non-null, so the null checks elsewhere see no change.
    if (StringUtils.getDefault() != null) {

      setCachedStrings(new String[2]);
    }
  }

  // ================================================================================
  // Helper methods
  // ================================================================================

  protected static boolean isGradientEnabled(JLabel label) {

    GradientLabel gradientLabel = (GradientLabel) label;

    return gradientLabel.isGradient();
  }

  protected static void fillGradientRect(Graphics2D g, Color topColor, Color bottomColor, Rectangle2D.Double r) {

    // Both gradient points share r.x, so the colour changes only from the top edge to the bottom
    // edge of the rectangle.
    GradientPaint gp = new GradientPaint((float) r.x, (float) r.y, topColor, (float) r.x, (float) (r.y + r.height),
        bottomColor);

    g.setPaint(gp);
    g.fill(r);
  }

  protected static void fillSolidRect(Graphics g, Color color, Rectangle2D.Double r) {

    g.setColor(color);
    // The casts truncate each coordinate toward zero, e.g. a width of 49.9 fills 49 pixels.
    g.fillRect((int) r.x, (int) r.y, (int) r.width, (int) r.height);
  }

  // ================================================================================
  // Get/Set methods
  // ================================================================================

  public static void setCachedStrings(String[] newCache) {

    // The field is static, so one array is shared by every instance and subclass of this UI.
    cachedStrings = newCache;
  }

  public static String[] getCachedStrings() {

    return cachedStrings;
  }
}
