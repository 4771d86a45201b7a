package obtator.jtable.basic;

/**
 * A label whose GradientLabelUI paints the gradient bands only while isGradient() is true.
 */
public interface GradientLabel {
  boolean isGradient();
}
