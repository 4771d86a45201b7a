package obtator.jclient;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;

import javax.swing.JLabel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A login window that warns while caps lock is on.
 */
public abstract class LoginWindow extends AbstractLoginDialog {

    private static final Logger logger = LogManager.getLogger(LoginWindow.class);

    private KeyEventDispatcher capsLockDispatcher;

    LoginConnectionController controller;

    private boolean autoFired;

    protected LoginWindow(String title) {
        super(title);
    }

    /** The panels of the window. */
    protected abstract LoginPanelContainer getPanelContainer();

    /** The caps lock warning outside the panels. */
    protected abstract JLabel getCapsLockWarningLabel();

    /** Starts watching caps lock and shows its current state; later calls find it done. */
    void initialize() {
        if (capsLockDispatcher != null) {
            return;
        }
        capsLockDispatcher = new CapsLockKeyDispatcher(this);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(capsLockDispatcher);
        new CapsLockStateUpdater(this).run();
    }

    @Override
    public void dispose() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(capsLockDispatcher);
        super.dispose();
    }

    static LoginPanelContainer getPanelManager(LoginWindow window) {
        return window.getPanelContainer();
    }

    static JLabel getCapsLockLabel(LoginWindow window) {
        return window.getCapsLockWarningLabel();
    }

    static boolean isAutoFired(LoginWindow window) {
        return window.autoFired;
    }

    static void setAutoFired(LoginWindow window, boolean fired) {
        window.autoFired = fired;
    }

    /** Asks the pending GDPR question (ini Logon/GDPRQuestion) until it is answered. */
    void updateGdprState(boolean ask) {
        String question = obtator.jsetting.IniFile.getSingleString(obtator.jsetting.IniFile.LOGON_SECTION, obtator.jsetting.IniFile.GDPR_QUESTION, "");
        if (ask && !question.isEmpty()) {
            int choice = javax.swing.JOptionPane.showConfirmDialog(this, question, "GDPR", javax.swing.JOptionPane.YES_NO_OPTION);
            new GdprConsentListener(this).onAnswer(choice == javax.swing.JOptionPane.YES_OPTION
                    ? obtator.jtscomponents.ConsentAnswer.ACCEPTED : obtator.jtscomponents.ConsentAnswer.DECLINED);
        }
    }

    /** Without consent the question is asked. */
    static void applyGdprConsent(LoginWindow window, boolean consent) {
        window.updateGdprState(!consent);
    }

    static Logger getLogger() {
        return logger;
    }
}
