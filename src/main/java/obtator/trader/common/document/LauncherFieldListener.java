package obtator.trader.common.document;

/**
 * Paints a LauncherTextField's background for its document's validation state.
 */
class LauncherFieldListener implements ValidationListener
{
  private final LauncherTextField field;

  LauncherFieldListener(LauncherTextField field)
  {
    this.field = field;
  }

  @Override
  public void validationChanged(FieldState state)
  {
    field.setBackground(LauncherTextField.backgroundFor(field, state));
    field.repaint();
  }
}
