/*
 * Dialog base whose showing and raising go through WindowGroupManager, so related windows move as
 * a group. Public setVisible and toFront hand the request to the manager, which calls back
 * setVisibleJts or toFrontJts. Those end in internalSetVisible and internalToFront, which reach
 * the plain JDialog behaviour. The constructor resolves the real parent, registers with it when it
 * is an OwnedDialogHost and attaches a component listener. handleShowStatic runs the on-show step,
 * which calls onVisible and raises modal siblings.
 */
package obtator.jclient;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JDialog;

import obtator.jutils.WindowGroupManager;
import obtator.jutils.WindowUtils;
import obtator.trader.common.BaseUICommon.WindowType;
import obtator.trader.common.UiComponents;

public abstract class ToFrontDialogBase extends JDialog implements IToFrontAsGroupWindow {

	public Window getOwnerWindow() {
		return owner;
	}

	private final Window owner;
	private final Runnable toFrontTask = new RequestAction(this);

	public ToFrontDialogBase(final Window owner, String title, boolean modal) {
		this(owner, title, modal, WindowType.DONT_CHANGE_PARENT);
	}

	public ToFrontDialogBase(final Window owner, String title, boolean modal, WindowType windowType) {
		// DEFAULT_MODALITY_TYPE is APPLICATION_MODAL in AWT, so a modal dialog blocks every other
		// window of the application.
		super(UiComponents.findParentWindow(owner, windowType), title,
				modal ? DEFAULT_MODALITY_TYPE : Dialog.ModalityType.MODELESS);
		this.owner = UiComponents.findParentWindow(owner, windowType);
		registerWithOwner(windowType);
		attachComponentListener();
	}

	public ToFrontDialogBase(final Window owner) {
		this(owner, "", false, WindowType.NONE);
	}

	@Override
	public void setVisible(boolean b) {
		WindowGroupManager.getInstance().setVisible((IToFrontAsGroupWindow) this, b);

	}

	private void attachComponentListener() {
		this.addComponentListener(new DialogShownListener(this));
	}

	@Override
	public final void setVisibleJts(boolean b) {
		// The on-top flag is set before showing, so the dialog appears already raised.
		raiseIfNeeded(b);
		internalSetVisible(b);
	}

	/**
	 * On show, with a non-null guard, sets always-on-top when the dialog is modal, or when it is
	 * not yet on top and its parent is always-on-top. For example, a modeless dialog whose parent
	 * is always-on-top is raised to the same level.
	 */
	private void raiseIfNeeded(boolean b) {
		String s = ApplicationContext.getGuard();
		if (b) {
			Window handle = (Window) getParent();
			boolean onTop = isAlwaysOnTop();
			if (s == null)
				return;
			if ((onTop || handle == null || !handle.isAlwaysOnTop()) && !isModal())
				return;
			WindowUtils.setOnTop(this, true);
		}
	}

	@Override
	public final void toFront() {
		WindowGroupManager.getInstance().toFront((IToFrontAsGroupWindow) this);
	}

	@Override
	public final void toFrontJts() {
		WindowGroupManager.invokeToFront(this, toFrontTask);
	}

	@Override
	public void internalSetVisible(boolean b) {
		super.setVisible(b);
	}

	@Override
	public void internalToFront() {
		super.toFront();
	}

	private void registerWithOwner(final WindowType windowType) {
		final String s = ApplicationContext.getGuard();
		Window ownerWindow = getOwner();
		if (s != null) {
			if (!(ownerWindow instanceof OwnedDialogHost))
				return;
			ownerWindow = getOwner();
		}
		((OwnedDialogHost) ownerWindow).registerDialog(this, windowType);
	}

	private void handleShow() {
		onVisible();
		bringOwnedModalsToFront((Window) this);
	}

	/**
	 * Goes from the shown window to its owner and brings to front every modal JDialog that owner
	 * holds, including this dialog when it is modal. When there is no owner, it does nothing.
	 */
	private static void bringOwnedModalsToFront(final Window selectedWindow) {
		String s = ApplicationContext.getGuard();
		Window owner = selectedWindow;
		if (s != null)
			owner = owner != null ? selectedWindow.getOwner() : null;
		Window[] list;
		if (s != null) {
			if (owner == null)
				list = null;
			else
				list = owner.getOwnedWindows();
		} else {
			list = owner.getOwnedWindows();
		}
		final Window[] ownedWindows = list;
		if (s != null) {
			if (ownedWindows == null)
				return;
		}
		for (final Window wnd : ownedWindows) {
			if (s != null) {
				if (wnd instanceof JDialog)
					if (((JDialog) wnd).isModal())
						wnd.toFront();
			}
			if (s == null)
				break;
		}
	}

	protected void onVisible() {
	}

	protected abstract void closeDialog();

	static void handleShowStatic(ToFrontDialogBase dialog) {
		dialog.handleShow();
	}
}
