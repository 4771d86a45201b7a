/*
 * Scheduled after a successful reachability check to hide the WAN status label, unless, with
 * flowFlag() non-null, the check's message has changed from SUCCESS by then.
 */
package obtator.jclient;

class WanCheckDoneTask implements Runnable {

	final WanLoginCheck owner;

	WanCheckDoneTask(WanLoginCheck owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if(ApplicationContext.flowFlag() != null) {
			if(WanLoginCheck.messageOf(this.owner) != AbstractLoginDialog.WanMessage.SUCCESS) {
				return;
			}
		}
		WanLoginCheck.hideWindowFor(this.owner);
	}
}
