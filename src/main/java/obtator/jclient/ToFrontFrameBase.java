/*
 * Frame counterpart of ToFrontDialogBase: setVisible and toFront go through WindowGroupManager,
 * which calls back the Jts methods that reach the plain JFrame behaviour. Unlike the dialog,
 * showing adds no always-on-top step.
 */
package obtator.jclient;

import javax.swing.JFrame;

import obtator.jutils.WindowGroupManager;

public abstract class ToFrontFrameBase extends JFrame implements IToFrontAsGroupWindow {
	@Override
	public boolean isMinimized() {
		String s = ApplicationContext.getGuard();
		// Bit 1 of the extended state is Frame.ICONIFIED, so for example state 7 (iconified and
		// maximized) reports minimized.
		int i = getExtendedState() & 0x1;
		if (s != null)
			i = i == 1 ? 1 : 0;
		return i != 0;
	}

	private final Runnable toFrontTask = new FrameToFrontTask(this);

	protected ToFrontFrameBase() {
	}

	protected ToFrontFrameBase(String title) {
		super(title);
	}

	@Override
	public final void setVisibleJts(boolean b) {
		internalSetVisible(b);
	}

	@Override
	public final void toFrontJts() {
		WindowGroupManager.invokeToFront(this, toFrontTask);
	}

	@Override
	public void setVisible(boolean b) {
		WindowGroupManager.getInstance().setVisible((IToFrontAsGroupWindow) this, b);
	}

	@Override
	public void toFront() {
		WindowGroupManager.getInstance().toFront((IToFrontAsGroupWindow) this);
	}

	@Override
	public void internalSetVisible(boolean b) {
		super.setVisible(b);
	}

	@Override
	public void internalToFront() {
		super.toFront();
	}
}
