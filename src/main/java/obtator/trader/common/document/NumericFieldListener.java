package obtator.trader.common.document;

import javax.swing.UIManager;

/**
 * Shows a NumericTextField's invalid state with the error background.
 */
class NumericFieldListener implements ValidationListener
{
  private final NumericTextField field;

  NumericFieldListener(NumericTextField field)
  {
    this.field = field;
  }

  @Override
  public void validationChanged(FieldState state)
  {
    field.setBackground(state.isInvalid() ? NumericTextField.getErrorBackground()
        : UIManager.getColor("TextField.background"));
  }
}
