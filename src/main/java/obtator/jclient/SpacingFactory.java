package obtator.jclient;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.UIManager;

import obtator.RuntimeInfo;

/**
 * Global spacing component creator based on standard character sizes for the Login Panel.
 * 
 */
public class SpacingFactory {

    /**
     * Used only to obtain font metrics.
     */
    private static final JLabel measureLabel = new JLabel("N");

    /**
     * Get pixel size based on the defined size factor and the scaled char size.
     * 
     * @param standardSize
     *            the size factor
     * @param numChars
     *            number of characters
     */
    public static int scaledSize(final ModernLoginUIConstants.Size standardSize, final int numChars) {
        // The cast truncates, e.g. 21 px times factor 1.5 gives 31.5, returned as 31.
        return (int)(textWidth(numChars) * standardSize.getFactor());
    }

    /**
     * Get the unscaled text width based on the number of characters.
     * 
     * @param numChars
     *            number of characters
     */
    public static int textWidth(final int numChars) {
        // The width of "N" in Label.font is the unit, e.g. 7 px times 3 characters gives 21.
        final int charSize = measureLabel.getFontMetrics(UIManager.getFont("Label.font")).stringWidth("N");
        return charSize * numChars;
    }

    /**
     * Get the defined size scaled for a single character of Label.font.
     * 
     * @param standardSize
     *            the size factor
     */
    public static int defaultScaledSize(final ModernLoginUIConstants.Size standardSize) {
        return scaledSize(standardSize, 1);
    }

    /**
     * VerticalStrut at a scaled size based on the Label.font size for this systems
     * display.
     * 
     * @param numChars
     *            number of characters
     */
    public static Component verticalStrut(final int numChars) {
        final String controlKey = ApplicationContext.getControlKey();
        int size = textWidth(numChars);
        int strut = RuntimeInfo.getMajorVersion();
        if (controlKey != null) {
            // On runtime major version 19 or later the size is halved with integer division, e.g.
            // 21 becomes 10.
            if (strut >= 19) {
                size = size / 2;
            }
            strut = size;
        }
        return Box.createVerticalStrut(strut);
    }

    public static Component verticalStrutFor(final ModernLoginUIConstants.Size standardSize) {
        // The factor is truncated to whole characters, e.g. 2.5 gives 2. Any factor below 1 gives
        // a zero-size strut.
        return verticalStrut((int)standardSize.getFactor());
    }

    /**
     * HorizontalStrut at a scaled size based on the Label.font size for this
     * systems display.
     * 
     * @param numChars
     *            number of characters
     */
    public static Component horizontalStrut(final int numChars) {
        final String controlKey = ApplicationContext.getControlKey();
        int size = textWidth(numChars);
        int strut = RuntimeInfo.getMajorVersion();
        if (controlKey != null) {
            // Same halving as the vertical strut, e.g. 21 becomes 10 on version 19 or later.
            if (strut >= 19) {
                size = size / 2;
            }
            strut = size;
        }
        return Box.createHorizontalStrut(strut);
    }

    public static Component horizontalStrutFor(final ModernLoginUIConstants.Size standardSize) {
        // Truncated like the vertical variant. A factor below 1 gives zero width.
        return horizontalStrut((int)standardSize.getFactor());
    }

}
