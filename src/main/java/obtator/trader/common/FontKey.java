package obtator.trader.common;

import java.awt.Font;
import java.util.Objects;

/**
 * Key of UiComponents' font cache: a font and a size, absolute or relative.
 */
final class FontKey {
	private final Font font;
	private final int size;
	private final boolean absolute;

	FontKey(final Font font, final int size, final boolean absolute) {
		this.font = font;
		this.size = size;
		this.absolute = absolute;
	}

	@Override
	public boolean equals(final Object o) {
		if (!(o instanceof FontKey)) {
			return false;
		}
		final FontKey k = (FontKey) o;
		return size == k.size && absolute == k.absolute && font.equals(k.font);
	}

	@Override
	public int hashCode() {
		return Objects.hash(font, size, absolute);
	}
}
