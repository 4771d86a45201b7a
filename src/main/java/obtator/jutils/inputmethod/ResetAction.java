/*
 * On an action event, sets 2199 as the value of the owner's option pane, then passes the current
 * window and a DeferredAction wrapping this action to DialogUtil.closeWindowTreeThen.
 */
package obtator.jutils.inputmethod;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import obtator.jauthentication.DialogUtil;

class ResetAction implements ActionListener {

	final AuthOptionPaneUI owner;
	
	ResetAction(AuthOptionPaneUI owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		AuthOptionPaneUI.optionPaneOfOwner(this.owner).setValue(2199);
		DialogUtil.closeWindowTreeThen(DialogUtil.getCurrentWindow(), new DeferredAction(this));
	}
}
