package trader.common;

/**
 * Marks a component that keeps its own colours when its window is recoloured.
 */
public interface ColorExemptComponent {
}
