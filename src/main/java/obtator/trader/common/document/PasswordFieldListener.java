package obtator.trader.common.document;

/**
 * Paints a HintPasswordField's background for its document's validation state.
 */
class PasswordFieldListener implements ValidationListener
{
  private final HintPasswordField field;

  PasswordFieldListener(HintPasswordField field)
  {
    this.field = field;
  }

  @Override
  public void validationChanged(FieldState state)
  {
    field.setBackground(HintPasswordField.backgroundFor(field, state));
    field.repaint();
  }
}
