/*
 * When run, sets 1999 as the value of the owner's option pane, then passes the current window and
 * a DeferredRunnable over this object to DialogUtil.closeWindowTreeThen.
 */
package obtator.jutils.inputmethod;

import obtator.jauthentication.DialogUtil;

class ResetRunnable implements Runnable{
	
	final AuthOptionPaneUI owner;
	
	ResetRunnable(AuthOptionPaneUI owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		AuthOptionPaneUI.optionPaneOf(this.owner).setValue(1999);
		DialogUtil.closeWindowTreeThen(DialogUtil.getCurrentWindow(), new DeferredRunnable(this));
	}
}
