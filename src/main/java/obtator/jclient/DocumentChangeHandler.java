package obtator.jclient;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Handle updates to text.
 */
class DocumentChangeHandler implements DocumentListener {

  /** The associated form. */
  final DemoLoginForm form;

  DocumentChangeHandler(DemoLoginForm ctx) {
    form = ctx;
  }

  /**
   * Processes remove update.
   *
   * @param documentEvent Event.
   */
  @Override
  public void removeUpdate(DocumentEvent documentEvent) {
    // Insert, remove and attribute changes all take the same two steps in the same order: mark the
    // form edited, then refresh the buttons.
    form.onFormEdited();
    form.updateLoginState();
  }

  /**
   * Processes insert update.
   *
   * @param documentEvent Event.
   */
  @Override
  public void insertUpdate(DocumentEvent documentEvent) {
    form.onFormEdited();
    form.updateLoginState();
  }

  /**
   * Processes changed update.
   *
   * @param documentEvent Event.
   */
  @Override
  public void changedUpdate(DocumentEvent documentEvent) {
    form.onFormEdited();
    form.updateLoginState();
  }
}
