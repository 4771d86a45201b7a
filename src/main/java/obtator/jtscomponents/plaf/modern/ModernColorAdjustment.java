/*
 * Named color adjustments. COLOR entries scale a color by 1 plus their percentage through
 * ColorUtils.scaleColor, and OPACITY entries replace its alpha through ColorUtils.withAlpha.
 * adjustColor returns the input unchanged for zero-valued entries, and for opacity entries when
 * opacity is unsupported. All other results are memoized in a static map that is shared by all
 * callers and never cleared.
 */
package obtator.jtscomponents.plaf.modern;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import obtator.jutils.ColorUtils;

public enum ModernColorAdjustment {
	DARK(0),
	DARKEN_20(-.20f),
	DARKEN_40(-.40f),
	DARKEN_60(-.60f),
	DARKEN_80(-.80f),
	LIGHT(0),
	LIGHTEN_10(0.1f),
	LIGHTEN_20(.20f),
	LIGHTEN_40(.40f),
	LIGHTEN_60(.60f),
	LIGHTEN_80(.80f),
	// opacity values are alpha levels, computed with integer arithmetic
	OPACITY_0(0,ColorAdjustmentType.OPACITY),
	/**
	 * The integer division truncates: OPACITY_40 is 10240/100 = 102 and OPACITY_5 is 1280/100 =
	 * 12.
	 */
	OPACITY_5(256*5/100,ColorAdjustmentType.OPACITY),
	OPACITY_10(256*10/100,ColorAdjustmentType.OPACITY),
	OPACITY_15(256*15/100,ColorAdjustmentType.OPACITY),
	OPACITY_20(256*20/100,ColorAdjustmentType.OPACITY),
	OPACITY_30(256*30/100,ColorAdjustmentType.OPACITY),
	OPACITY_40(256*40/100,ColorAdjustmentType.OPACITY),
	OPACITY_60(256*60/100,ColorAdjustmentType.OPACITY),
	OPACITY_80(256*80/100,ColorAdjustmentType.OPACITY)
	;
	/**
	 * Index i holds the step 20*i percent darker, starting with DARK, which leaves a color
	 * unchanged.
	 */
	public static ModernColorAdjustment[] DARK_COLOR_VARIANT = {
		DARK,
		DARKEN_20,
		DARKEN_40,
		DARKEN_60,
		DARKEN_80
	};
	public static ModernColorAdjustment[] LIGHT_COLOR_VARIANT = {
		LIGHT,
		LIGHTEN_20,
		LIGHTEN_40,
		LIGHTEN_60,
		LIGHTEN_80
	};
	private final float m_colorVariantPercentage;
	private final ColorAdjustmentType m_type;
	public float colorVariant() {
		return m_colorVariantPercentage;
	}
	
	public ColorAdjustmentType type(){
		return m_type;
	}
	public boolean changeOpacity(){
		return m_type == ColorAdjustmentType.OPACITY;
	}
	ModernColorAdjustment (float colorVariantPercentage){
		this(colorVariantPercentage, ColorAdjustmentType.COLOR);
	}
	ModernColorAdjustment (float colorVariantPercentage,ColorAdjustmentType type){
		this.m_colorVariantPercentage = colorVariantPercentage;
		this.m_type = type;
	}
	private final static Map<ColorCacheKey,Color> MODIFIED_COLOR_MAP = new HashMap<>();
	
	public static Color adjustColor(Color inputColor,ModernColorAdjustment adjustment){
		if ((adjustment.changeOpacity() && !ColorUtils.isOpacitySupported())) {
			return inputColor;
		}
		final float colorVariantPercentage = adjustment.colorVariant();
		// DARK, LIGHT and OPACITY_0 all have 0 and so return the input color itself.
		if(colorVariantPercentage == 0) return inputColor;
		
		ColorCacheKey key = new ColorCacheKey(inputColor, adjustment);
		Color modifiedColor = MODIFIED_COLOR_MAP.get(key);
		if(modifiedColor == null){
			modifiedColor = adjustment.changeOpacity()?ColorUtils.withAlpha(inputColor, (int)adjustment.colorVariant()) 
					: ColorUtils.scaleColor(inputColor, 1 + colorVariantPercentage);
			MODIFIED_COLOR_MAP.put(key, modifiedColor);
		}
		return modifiedColor;	
		
	}
	
}
