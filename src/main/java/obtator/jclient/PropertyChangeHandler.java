package obtator.jclient;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Handle changes to properties.
 */
class PropertyChangeHandler implements PropertyChangeListener {

  /** The associated form. */
  final DemoLoginForm form;

  PropertyChangeHandler(DemoLoginForm ctx) {
    form = ctx;
  }

  /**
   * Processes changed property.
   *
   * @param propertyChangeEvent Event.
   */
  @Override
  public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
    // Any property change is forwarded whatever its name or values; the event itself is not
    // inspected.
    form.onPropertyChanged();
  }
}
