/*
 * Runs a WAN reachability check for the login form and shows its progress in the form's status
 * label. The constructor shows CHECKING and starts an asynchronous check against the selected
 * server, passing itself as the callback. With flowFlag() non-null, run shows SUCCESS and hides
 * the label three seconds later, or shows FAILURE and makes the label clickable. Each message
 * change first cancels any pending timer and mouse handler. busy follows whether the last message
 * was SUCCESS, and onCheckDone can also set it.
 */
package obtator.jclient;

import java.awt.event.MouseAdapter;

import obtator.jclient.login.LoginMode;
import obtator.jclient.login.LoginServer;
import obtator.jutils.thread.ScheduledTask;
import obtator.trader.common.url.LinkTarget;
import obtator.trader.common.url.ServerUrl;

class WanLoginCheck implements Runnable {

	private MouseAdapter mouseHandler;

	/**
	 * True after SUCCESS, and set by onCheckDone after FAILURE; each change calls the form's
	 * updateLoginState.
	 */
	private boolean busy;

	private AbstractLoginDialog.WanMessage message;

	final DemoLoginForm owner;

	private ScheduledTask timer;

	boolean isBusy() {
	    return this.busy;
	}

	WanLoginCheck(DemoLoginForm applicationContext) {
		this.owner = applicationContext;
		showMessage(AbstractLoginDialog.WanMessage.CHECKING);
		DemoLoginForm.wanStatusLabel(this.owner).setVisible(true);
		DemoLoginForm.prepareWanCheck(this.owner);
		LinkTarget.isReachable();
		LinkTarget.resetCheck();
		// With nothing selected, the check uses the first entry of LoginMode.SERVERS.
		LoginServer root = (LoginServer)DemoLoginForm.serverComboBox(this.owner).getSelectedItem();
		LinkTarget.checkAsync(this, new ServerUrl(
				root == null?LoginMode.SERVERS.get(0) : root),
				null);
	}

	@Override
	public void run() {
		// With flowFlag() non-null, ignores a result when the form has started a newer check or
		// the status label has been hidden.
		WanLoginCheck obj = DemoLoginForm.currentWanCheck(this.owner);
		if(ApplicationContext.flowFlag() != null) {
			if(obj != this){
				return;
			}
			obj = this;
		}
		boolean ok = DemoLoginForm.wanStatusLabel(obj.owner).isVisible();
		if(ApplicationContext.flowFlag() != null) {
			if(!ok) {
				return;
			}
			ok = LinkTarget.isReachable();
		}

		if(ApplicationContext.flowFlag() != null) {
			if(ok) {
				showMessage(AbstractLoginDialog.WanMessage.SUCCESS);
				// 3000 ms: SUCCESS stays visible for three seconds before WanCheckDoneTask hides
				// the label.
				this.timer = ScheduledTask.submitUrgent(3000, new WanCheckDoneTask(this));
				if(ApplicationContext.flowFlag() != null) {
					return;
				}
			}
			showMessage(AbstractLoginDialog.WanMessage.FAILURE);
		}
		// Reached after FAILURE; the handler is kept in mouseHandler so stopCheck and onCheckDone
		// can remove it.
		DemoLoginForm.wanStatusLabel(this.owner).addMouseListener(this.mouseHandler = new WanStatusMouseHandler(this));
	}

	/**
	 * On FAILURE, clears the WAN check box, disables the server list, moves focus to the check box
	 * and sets busy; the label is hidden in every case.
	 */
	private void onCheckDone() {
		DemoLoginForm.wanStatusLabel(this.owner).removeMouseListener(this.mouseHandler);

		if(ApplicationContext.flowFlag() != null) {
			if(this.message == AbstractLoginDialog.WanMessage.FAILURE) {
				DemoLoginForm.wanCheckBox(this.owner).setSelected(false);
				DemoLoginForm.serverComboBox(this.owner).setEnabled(false);
				DemoLoginForm.wanCheckBox(this.owner).requestFocus();
				setBusy(true);
			}
		}
		hideWindow();
	}

	private void showMessage(AbstractLoginDialog.WanMessage message) {
		// Cancels the pending timer and mouse handler first, so an old hide or click cannot act on
		// the new message.
		stopCheck();
		this.message = message;
		DemoLoginForm.wanStatusLabel(this.owner).setText(message.message());
		DemoLoginForm.wanStatusLabel(this.owner).setToolTipText(message.tooltip());
		DemoLoginForm.dialogLayout(this.owner).refresh();
		DemoLoginForm.wanStatusLabel(this.owner).setIcon(message.icon());
		setBusy(message == AbstractLoginDialog.WanMessage.SUCCESS);
	}

	private void setBusy(boolean busy) {
		this.busy = busy;
		this.owner.updateLoginState();
	}

	private void hideWindow() {
		DemoLoginForm.wanStatusLabel(this.owner).setVisible(false);
	}

	private void stopCheck() {
		DemoLoginForm.wanStatusLabel(this.owner).removeMouseListener(this.mouseHandler);
		this.mouseHandler = null;
		ScheduledTask.cancelTask(this.timer);
		this.timer = null;
	}

	/**
	 * These static accessors let helper classes such as WanCheckDoneTask reach the private members
	 * of a given check.
	 */
	static void stopCheckFor(WanLoginCheck check) {
		check.stopCheck();
	}

	static AbstractLoginDialog.WanMessage messageOf(WanLoginCheck check) {
		return check.message;
	}

	static void hideWindowFor(WanLoginCheck check) {
		check.hideWindow();
	}

	static void onCheckDoneFor(WanLoginCheck check) {
		check.onCheckDone();
	}
}
