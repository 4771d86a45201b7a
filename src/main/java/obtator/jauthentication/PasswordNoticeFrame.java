/*
 * Shows one non-resizable frame with an HTML notice about the user's password: an expiry warning
 * with the days left, an expired notice, or a lockout notice. The public show methods queue their
 * work on the Swing event thread with invokeLater. Each display method clears the text of any
 * existing frame and then calls displayNotice. On the main path, displayNotice reuses the static
 * instance while it is visible, or creates a new frame, then sets the text, stores the callback
 * and shows the frame. runCallback, reached through invokeCallback, clears instance and runs the
 * stored callback once. Links in the notice open the change-password or contact-support targets.
 */
package obtator.jauthentication;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLEditorKit;

import obtator.jtscomponents.ButtonPanel;
import obtator.jutils.AppLog;
import obtator.ji18n.Translations;
import obtator.trader.action.TaggedTraderAction;
import obtator.trader.common.ErrorIcons;
import obtator.trader.common.UiComponents;
import obtator.trader.common.tag.TagKeys;
import obtator.trader.common.url.LinkTarget;

public class PasswordNoticeFrame
extends JFrame {
    /**
     * The notice frame currently in use, shared by all the static methods. runCallback sets it to
     * null, so the next notice builds a fresh frame.
     */
    private static PasswordNoticeFrame instance;
    private final JTextPane noticePane;
    /**
     * Set by displayNotice, which passes null for the expiry warning, and cleared again after
     * runCallback runs it.
     */
    private Runnable callback;

    private PasswordNoticeFrame() {
        super(Translations.translate("Password_Notice"));
        this.setIconImage(ErrorIcons.FRAME_ICON.getImage());
        this.setResizable(false);
        Container container = this.getContentPane();
        container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
        this.noticePane = new JTextPane();
        this.noticePane.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
        this.noticePane.setEditorKit(new HTMLEditorKit());
        this.noticePane.setEditable(false);
        // With this client property the HTML pane uses the font set on the next line for text that
        // has no style of its own.
        this.noticePane.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
        this.noticePane.setFont(UIManager.getFont("TextField.font"));
        this.noticePane.setBackground(UiComponents.getPanelBackground());
        this.noticePane.addHyperlinkListener(this::onHyperlink);
        TaggedTraderAction okAction = new CloseDialogAction(this, TagKeys.OK_TAG);
        UiComponents.bindCancelAction(this, okAction);
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.addWindowListener(new WindowCloseListener(this));
        ButtonPanel buttonPanel = new ButtonPanel();
        // Lays the buttons out in a row.
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
        // With glue on both sides, the extra width is split evenly, so the single OK button stays
        // centred between the spacers.
        buttonPanel.add(UiComponents.createLargeSpacer());
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(okAction.createButton());
        buttonPanel.add(UiComponents.createPaddingSpacer());
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.assignMnemonics();
        container.add(UiComponents.createPaddingSpacer());
        container.add(this.noticePane);
        container.add(UiComponents.createLargeSpacer());
        container.add(buttonPanel);
        container.add(UiComponents.createPaddingSpacer());
    }

    /**
     * instance is cleared first, so isNoticeShowing reports false even if the callback throws or
     * opens another notice. Exceptions are logged, not thrown on, and the callback is set to null
     * afterwards so a second call does not run it again.
     */
    private void runCallback() {
        boolean alternatePath = FlowFlags.isAlternatePath();
        instance = null;
        if (alternatePath || this.callback != null) {
            try {
                this.callback.run();
            }
            catch (Exception exception) {
                AppLog.logError(exception);
            }
            this.callback = null;
        }
    }

    /**
     * With a null component on the main path, the frame goes to screen position (0, 20). Otherwise
     * it is centred on the component.
     */
    public void showAt(Component component) {
        boolean mainPath = FlowFlags.isMainPath();
        if (null == component) {
            this.setLocation(new Point(0, 20));
            if (!mainPath) {
                this.setLocationRelativeTo(component);
            }
        } else {
            this.setLocationRelativeTo(component);
        }
        this.setVisible(true);
        this.toFront();
    }

    private void clearText() {
        this.noticePane.setText("");
    }

    /**
     * pack after changing the text sizes the frame to fit the new HTML, because the frame cannot
     * be resized by the user.
     */
    private void setNoticeText(String text) {
        this.noticePane.setText(text);
        this.pack();
        this.repaint();
    }

    /**
     * On the main path this is false when there is no instance or the instance is hidden, and true
     * only for a visible frame.
     */
    public static boolean isNoticeShowing() {
        boolean mainPath = FlowFlags.isMainPath();
        PasswordNoticeFrame frame = instance;
        if (mainPath) {
            if (frame == null) {
                return false;
            }
            frame = instance;
        }
        boolean visible = frame.isVisible();
        if (mainPath) {
            if (!visible) return false;
            visible = true;
        }
        return visible;
    }

    /**
     * Can be called from any thread, because the display work is queued on the event dispatch
     * thread.
     */
    public static void showExpiryWarning(long daysLeft, Component component) {
        SwingUtilities.invokeLater(() -> PasswordNoticeFrame.displayExpiryWarning(daysLeft, component));
    }

    public static void showExpired(Component component, Runnable runnable) {
        SwingUtilities.invokeLater(() -> PasswordNoticeFrame.displayExpired(component, runnable));
    }

    public static void showLockout(Component component, Runnable runnable) {
        SwingUtilities.invokeLater(() -> PasswordNoticeFrame.displayLockout(component, runnable));
    }

    /**
     * Shows text with no owner component, which places the frame at (0, 20), and with no callback.
     */
    private static void showNotice(String text) {
        PasswordNoticeFrame.displayNotice(text, null, null);
    }

    /**
     * Only a visible frame is reused; a hidden or missing one is replaced by a new frame.
     * Assigning callback replaces the callback of a notice that is still showing, and that earlier
     * callback then never runs.
     */
    private static void displayNotice(String text, Component component, Runnable runnable) {
        boolean mainPath = FlowFlags.isMainPath();
        if (mainPath) {
            if (!PasswordNoticeFrame.isNoticeShowing()) {
                instance = new PasswordNoticeFrame();
            }
            instance.setNoticeText(text);
            instance.callback = runnable;
            instance.showAt(component);
            instance.toFront();
            instance.requestFocus();
        }
    }

    /**
     * The lockout and expired notices carry the caller's callback, unlike the expiry warning.
     */
    private static void displayLockout(Component component, Runnable runnable) {
        boolean mainPath = FlowFlags.isMainPath();
        if (mainPath) {
            if (instance != null) {
                instance.clearText();
            }
            PasswordNoticeFrame.displayNotice(Translations.translate("Password_lockout"), component, runnable);
        }
    }

    private static void displayExpired(Component component, Runnable runnable) {
        if (!FlowFlags.isAlternatePath()) {
            if (instance != null) {
                instance.clearText();
            }
            PasswordNoticeFrame.displayNotice(Translations.translate("Password_expired"), component, runnable);
        }
    }

    /**
     * The day count daysLeft is formatted into the message, and no callback is attached.
     */
    private static void displayExpiryWarning(long daysLeft, Component component) {
        boolean mainPath = FlowFlags.isMainPath();
        PasswordNoticeFrame frame = instance;
        if (mainPath) {
            if (frame != null) {
                frame = instance;
                frame.clearText();
            }
        } else {
            frame.clearText();
        }
        PasswordNoticeFrame.displayNotice(Translations.format("Password_to_expire", String.valueOf(daysLeft)), component, null);
    }

    /**
     * Reacts only to ACTIVATED events, that is clicks, and not to hover enter or exit.
     * "#change_pass" is checked first and returns after opening the change-password target.
     * Otherwise a description containing "#contact_cs" opens the support target. For example, a
     * link ending in "#contact_cs" opens support.
     */
    private void onHyperlink(HyperlinkEvent event) {
        boolean alternatePath = FlowFlags.isAlternatePath();
        if (HyperlinkEvent.EventType.ACTIVATED.equals(event.getEventType())) {
            String description = event.getDescription();
            boolean contains = description.contains("#change_pass");
            if (!alternatePath) {
                if (contains) {
                    LinkTarget.CHANGE_PASSWORD.open(this.noticePane);
                    if (!alternatePath) return;
                }
                contains = description.contains("#contact_cs");
            }
            if (contains) {
                LinkTarget.CONTACT_SUPPORT.open(this.noticePane);
            }
        }
    }

    static void invokeCallback(PasswordNoticeFrame passwordNoticeFrame) {
        passwordNoticeFrame.runCallback();
    }
}
