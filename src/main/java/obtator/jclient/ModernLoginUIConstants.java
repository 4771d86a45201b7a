package obtator.jclient;

/**
 * Spacing sizes of the modern login window, as factors of a character width.
 */
public class ModernLoginUIConstants {

    public enum Size {
        S(0.5), M(1.0), L(1.5), XL(2.5);

        private final double factor;

        Size(double factor) {
            this.factor = factor;
        }

        public double getFactor() {
            return factor;
        }
    }
}
