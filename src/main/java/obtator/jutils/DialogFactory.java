package obtator.jutils;

import java.awt.Component;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import obtator.jauthentication.AuthConfig3;
import obtator.jauthentication.AuthResult;
import obtator.jutils.inputmethod.AuthOptionPaneUI;
import obtator.jutils.inputmethod.DeliveryMethodOptionPaneUI;
import obtator.jutils.inputmethod.SecondFieldOptionPaneUI;

/**
 * A dialog around a JOptionPane with the launcher's option pane UIs. It closes once the pane has
 * a value; showAndGetResult turns that value into an AuthResult: OK gives the typed answer, 1999
 * asks for read-only, 2099 and 2199 are exit codes (change device, info link), anything else
 * cancels.
 */
public class DialogFactory extends JDialog implements ClosableDialog {
	private static final int READ_ONLY = 1999;

	private final JOptionPane pane;
	private boolean forceClosed;

	private DialogFactory(Component owner, String title, JOptionPane pane, boolean modal, boolean resizable) {
		super(owner instanceof Window ? (Window) owner : owner == null ? null : SwingUtilities.getWindowAncestor(owner),
			title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		this.pane = pane;
		setContentPane(pane);
		setResizable(resizable);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pane.addPropertyChangeListener(new OptionPaneCloser(this, pane));
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * The challenge pane: config's message (else the title, e.g. "Challenge: X") with an input field, and a
	 * second field when config gives it a width.
	 */
	public static DialogFactory createOptionDialog(Component owner, String title, int messageType, int optionType,
		Object[] options, Object initialValue, boolean wantsInput, boolean selectInitial, boolean modal,
		boolean resizable, AuthConfig3 config) {
		JOptionPane pane = new JOptionPane(config.getMessage() != null ? config.getMessage() : title, messageType,
			optionType, null, options, initialValue);
		pane.setWantsInput(wantsInput);
		pane.setUI(config.getTimeoutSeconds() > 0 ? new SecondFieldOptionPaneUI(config) : new AuthOptionPaneUI(config));
		DialogFactory dialog = new DialogFactory(owner, title, pane, modal, resizable);
		if (selectInitial) {
			pane.selectInitialValue();
		}
		return dialog;
	}

	/**
	 * The SMS or voice choice; deliveryMethods is the mask of the methods offered.
	 */
	public static DialogFactory createChoiceDialog(Component owner, String message, String title, int deliveryMethods,
		Object[] options) {
		JOptionPane pane = new JOptionPane(message, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options);
		pane.setUI(new DeliveryMethodOptionPaneUI(message, deliveryMethods));
		return new DialogFactory(owner, title, pane, true, false);
	}

	/**
	 * Without auto close, only the pane's buttons close the dialog, not the window's close box.
	 */
	public void setAutoClose(boolean autoClose) {
		setDefaultCloseOperation(autoClose ? DISPOSE_ON_CLOSE : DO_NOTHING_ON_CLOSE);
	}

	@Override
	public void setForceClosed(boolean forceClosed) {
		this.forceClosed = forceClosed;
	}

	/**
	 * Shows the dialog and waits until it closes, also when it is not modal.
	 */
	public AuthResult showAndGetResult() {
		if (isModal()) {
			setVisible(true);
		} else {
			SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					loop.exit();
				}
			});
			setVisible(true);
			if (isDisplayable()) {
				loop.enter();
			}
		}
		Object value = pane.getValue();
		int code = value instanceof Integer ? (Integer) value : JOptionPane.CLOSED_OPTION;
		if (forceClosed) {
			return new AuthResult(null, true, false, true, null, false);
		}
		if (code == JOptionPane.OK_OPTION) {
			return new AuthResult(answer(), false, false, false, null, false);
		}
		if (code == READ_ONLY) {
			return new AuthResult(null, false, true, false, null, false);
		}
		boolean exit = code > READ_ONLY;
		return new AuthResult(null, !exit, false, false, exit ? code : null, false);
	}

	private String answer() {
		if (pane.getUI() instanceof DeliveryMethodOptionPaneUI) {
			return String.valueOf(((DeliveryMethodOptionPaneUI) pane.getUI()).getDeliveryMethod().code());
		}
		Object input = pane.getInputValue();
		String text = input == JOptionPane.UNINITIALIZED_VALUE || input == null ? "" : input.toString();
		if (pane.getUI() instanceof SecondFieldOptionPaneUI) {
			text += ((SecondFieldOptionPaneUI) pane.getUI()).getInputText();
		}
		return text;
	}
}
