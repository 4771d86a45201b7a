package obtator.trader.common.traverse;

/**
 * A component that applies a font size itself when a FontScaler reaches it.
 */
public interface FontSizeAware {
  void setFontSize(int size);
}
