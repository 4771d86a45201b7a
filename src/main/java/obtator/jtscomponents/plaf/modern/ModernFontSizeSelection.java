/*
 * Font size steps expressed as ratios to a 14-point base, applied to any font by getScaledFont.
 */
package obtator.jtscomponents.plaf.modern;

import java.awt.Font;

import obtator.trader.common.UiComponents;

public enum ModernFontSizeSelection {

	BASE_MINUS_ONE(13D/14, "Base_Minus_One"),
	SMALL(12D/14, "Small"),
	SMALLER(11D/14, "Smaller"),
	EXTRA_SMALL(10D/14, "Extra_Small"),
	BASE_FONT(1D, "Base_Font"),
	BASE_PLUS_ONE(15D/14, "Base_Plus_One"),
	LARGE(16D/14, "Large"),
	LARGER(18D/14, "Larger"),
	EXTRA_LARGE(24D/14, "Extra_Large");
	private double m_scaleFactor;
	private String m_fontName;

	public double scaleFactor() {
		return m_scaleFactor;
	}

	public String fontName() {
		return m_fontName;
	}

	private ModernFontSizeSelection(double scaleFactor, String fontName) {
		this.m_scaleFactor = scaleFactor;
		this.m_fontName = fontName;
	}


	public static Font getScaledFont(Font baseFont, ModernFontSizeSelection font) {
		// BASE_FONT returns the same Font; other steps truncate the scaled size, so a 20-point
		// font at SMALL gives 20*12/14 = 17.14, that is 17.
		return font == BASE_FONT ? baseFont : UiComponents.withFontSize(baseFont, (int) (baseFont.getSize() * font.scaleFactor()));
	}
	
	public static Font getBaseMinusOne(Font font) {
		return getScaledFont(font, ModernFontSizeSelection.BASE_MINUS_ONE);
	}
}
