package jutils;

/**
 * Horizontal and vertical scale factors of a layout.
 */
public class ScaleFactor {

    private final float horizontal;
    /** Kept for layouts that scale heights apart from widths. */
    private final float vertical;

    public ScaleFactor(float horizontal, float vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    /** The horizontal factor, which sizes are scaled by. */
    public float getFactor() {
        return horizontal;
    }
}
