/*
 * Posted by ReadOnlyLaunchController to the Swing event thread. It computes the effective
 * read-only state once and passes it to the registered listeners.
 */
package obtator.jclient.readonly;

import java.util.HashSet;
import java.util.Set;

import obtator.jutils.StringUtils;

class ReadOnlyNotifier
  implements Runnable
{
  final ReadOnlyLaunchController controller;

  ReadOnlyNotifier(ReadOnlyLaunchController controller)
  {
    this.controller = controller;
  }

  @Override
  public void run()
  {
    boolean isEffective = controller.isReadOnlyEffective();
    StringUtils[] clients = ReadOnlyLaunchUtils.getClients();
    // iterate over a copy so listeners may unregister while being notified
    Set<ReadOnlyListener> listeners = new HashSet<ReadOnlyListener>(ReadOnlyLaunchController.getListeners(controller));

    for (ReadOnlyListener listener : listeners)
    {
      listener.readOnlyChanged(isEffective);

      // With clients present, only the first listener in HashSet iteration order is told.
      if (clients != null)
        break;
    }
  }
}
