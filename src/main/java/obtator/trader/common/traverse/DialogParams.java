package obtator.trader.common.traverse;

/**
 * A panel border that scales with the font size FontScaler applies to its panel.
 */
public interface DialogParams {
  void setFontSize(int size);
}
