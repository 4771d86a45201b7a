/*
 * Turns a font or a point size into a pixel width by measuring "N" with a shared JLabel's
 * FontMetrics and multiplying by a scale factor. Measurements are kept in a static per-Font map,
 * so each font is measured at most once.
 */
package obtator.jtscomponents.plaf.modern;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

import obtator.ArgumentProcessor;
import obtator.jtscomponents.plaf.modern.AbstractOnOffCheckBox.Schema;

public class FontWidths {
    private static final String SAMPLE_TEXT = "N";
    private static JLabel measureLabel = new JLabel();
    private static Map<Font, Integer> widthCache = new HashMap<>();

    public static int getScaledWidth(int originalSize, double scaleFactor) {
        return getScaledWidth(new Font(ModernFonts.getFontFamily(), Font.PLAIN, originalSize), scaleFactor);
    }

    public static int getScaledWidth(Font originalFont, double scaleFactor) {
        int guard = Schema.getToggle();

        Font font = originalFont;
        // A null font is replaced by a plain font at ArgumentProcessor's default size only when
        // Schema.getToggle() is non-zero.
        if (guard != 0 && font == null) {
            int defaultSize = ArgumentProcessor.getDefaultFontSize();
            font = new Font(ModernFonts.getFontFamily(), Font.PLAIN, defaultSize);
        }

        Integer cachedWidth = widthCache.get(font);

        // A font not yet in the map is measured and stored only under the same non-zero toggle.
        if (guard != 0 && cachedWidth == null) {
            cachedWidth = measureWidth(font);
            widthCache.put(font, cachedWidth);
        }

        // The product is truncated toward zero: a measured width of 9 with factor 1.5 gives 13.
        return (int) (scaleFactor * cachedWidth.intValue());
    }

    protected static int measureWidth(Font font) {
        FontMetrics fontMetrics = measureLabel.getFontMetrics(font);

        return fontMetrics.stringWidth(SAMPLE_TEXT);
    }
}
