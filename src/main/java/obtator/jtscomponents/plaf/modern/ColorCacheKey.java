package obtator.jtscomponents.plaf.modern;

import java.awt.Color;
import java.util.Objects;

/**
 * Key of the adjusted-color cache: the input color and the adjustment.
 */
final class ColorCacheKey {
	private final Color color;
	private final ModernColorAdjustment adjustment;

	ColorCacheKey(Color color, ModernColorAdjustment adjustment) {
		this.color = color;
		this.adjustment = adjustment;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ColorCacheKey)) {
			return false;
		}
		ColorCacheKey k = (ColorCacheKey) o;
		return Objects.equals(color, k.color) && adjustment == k.adjustment;
	}

	@Override
	public int hashCode() {
		return Objects.hash(color, adjustment);
	}
}
