package obtator.jtable.basic.ui3d;

import java.awt.Color;

import obtator.jutils.ColorUtils;

/**
 * Raised key look: light bands on top, darker ones below, all from the label background.
 */
public class Raised3DLabelUI
    extends GradientLabelUI {

  protected Color lightTopColor(Color color) {
    return ColorUtils.scaleColor(color, 1.25f);
  }

  protected Color lightBottomColor(Color color) {
    return ColorUtils.scaleColor(color, 1.1f);
  }

  protected Color darkTopColor(Color color) {
    return color;
  }

  protected Color darkBottomColor(Color color) {
    return ColorUtils.scaleColor(color, 0.9f);
  }

  protected Color borderColor(Color color) {
    return ColorUtils.scaleColor(color, 0.75f);
  }
}
