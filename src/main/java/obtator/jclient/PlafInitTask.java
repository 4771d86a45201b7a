/*
 * Runnable that applies the look-and-feel settings to the dialog through PlafUtils.
 */
package obtator.jclient;

import obtator.jtscomponents.plaf.PlafUtils;

class PlafInitTask implements Runnable
{
    final DemoLoginForm dialog;
    
    PlafInitTask(final DemoLoginForm dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void run() {
        PlafUtils.apply(this.dialog);
    }
}
