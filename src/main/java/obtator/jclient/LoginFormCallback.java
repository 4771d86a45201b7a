/*
 * Reacts to a UI update of the user name field by queueing a refresh of the owning form.
 */
package obtator.jclient;

import obtator.jtscomponents.plaf.UiUpdateListener;

class LoginFormCallback implements UiUpdateListener
{
    final LoginFormPanel owner;
    
    LoginFormCallback(final LoginFormPanel owner) {
        this.owner = owner;
    }
    
    @Override
    public void uiUpdated() {
        this.owner.refreshLater();
    }
}
