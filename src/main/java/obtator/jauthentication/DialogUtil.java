/*
 * Builds and runs authentication prompt dialogs, closes the app's dialog windows before running a
 * follow-up task, and adds an authenticator-app notice to a panel. showDialogWithOptions and
 * showModalDialog share one pattern: create the buttons, assign mnemonics, then loop. Each pass
 * disposes the previous DialogFactory and builds a new one, repeating while the answer is blank.
 * closeAllWindowsThen and closeWindowTreeThen choose a set of windows and pass it to
 * closeWindowsThen, which force-closes known dialog types and then runs the task. Much of the
 * branching reads primaryFlag() or secondaryFlag().
 */
package obtator.jauthentication;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

import obtator.feature.welcome.AdCacheProvider;
import obtator.jconnection.ConnectionWindow;
import obtator.jconnection.ReconnectWindow;
import obtator.jtscomponents.MnemonicMenu;
import obtator.jtscomponents.html.HtmlPaneFactory;
import obtator.jtscomponents.plaf.LookAndFeelStyler;
import obtator.jutils.AppLog;
import obtator.jutils.ClosableDialog;
import obtator.jutils.DialogFactory;
import obtator.jutils.OSUtilities;
import obtator.jutils.StringUtils;
import obtator.trader.action.TaggedTraderAction;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.ErrorIcons;
import obtator.trader.common.tag.TagKeys;
import obtator.trader.common.url.LinkTarget;

public class DialogUtil
{
    /**
     * Shared cancel and OK actions; each dialog creates its own fresh buttons from them through
     * createDefaultButton.
     */
    public static final TaggedTraderAction plainAction = new DismissOptionPaneAction(TagKeys.CANCEL);
    public static final TaggedTraderAction defaultAction = new ResetOptionPaneInputAction(TagKeys.OK_TAG);
    
    /**
     * Non-modal, non-resizable shortcut for showDialogWithOptions.
     */
    public static AuthResult showDialog(final Component owner, final String title, final LinkTarget helpUrl, final AuthConfig3 config) {
        return showDialogWithOptions(owner, title, helpUrl, false, false, config);
    }

    /**
     * Returns the dialog's AuthResult, which may be null or canceled; callers must check both
     * before reading the answer.
     */
    public static AuthResult showDialogWithOptions(final Component owner, final String title, final LinkTarget helpUrl,
            final boolean modal, final boolean resizable, final AuthConfig3 config) {
        boolean production = ObfuscationFlagsHolder.secondaryFlag();
        
        final JButton defaultButton = DialogUtil.defaultAction.createDefaultButton();
        JButton helpButton = defaultButton;
        Object[] buttons = null;

        // With secondaryFlag() true, the OK button sets itself as default once shown, and a help
        // button exists only when helpUrl is non-null, giving a third entry in the button array.
        if (production) {
            defaultButton.addAncestorListener( new DefaultButtonAncestorListener());
            helpButton = (helpUrl != null)? new OpenUrlButtonAction(TagKeys.HELP, helpUrl, defaultButton).createDefaultButton() : null;
        }
        if (helpButton != null) {
            buttons = new Object[] { defaultButton,  DialogUtil.plainAction.createDefaultButton(), helpButton };
        } else {
            buttons = new Object[] { defaultButton, DialogUtil.plainAction.createDefaultButton()};
        }
        
        MnemonicMenu.assignMnemonics(new ButtonsRunnable(buttons));


        OSUtilities.isMac();
        StringUtils.ensureLoaded();
        
        DialogFactory pane = null;
        boolean blankInput;
        while (true) {
            // Each pass disposes the previous dialog before building the next, so only one prompt
            // from this loop exists at a time.
            if (pane != null) pane.dispose();
            // The config's read-only state is set again from the current settings on every pass,
            // so a settings change shows up when the dialog is rebuilt.
            pane = DialogFactory.createOptionDialog(owner, title,
                JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION,
                buttons, null, true, true, modal, resizable,
                config.setReadOnly(StringUtils.instance().getSettings().isReadOnly()));


            pane.setAutoClose(false);
            
            AuthResult input = pane.showAndGetResult();
            // a blank entry shows the dialog again
            do {
                // With secondaryFlag() true, only a non-null, non-canceled result whose answer
                // trims to empty counts as blank. An answer of "  " trims to "" and sends control
                // back to the outer loop to rebuild the dialog. A cancel, a null result or any
                // real answer is returned at once.
                blankInput = production
                        ? input != null
                          && !input.isCanceled()
                          && input.getAnswer() != null
                          && AppLog.isBlank(input.getAnswer().trim())
                        : AppLog.isBlank(input.getAnswer());
                if (!blankInput && production) return input;
            } while (!blankInput);
        }
    }
    
    /**
     * Single-button choice dialog over deliveryMethods; it follows showDialogWithOptions, except
     * that the blank check and early return apply when primaryFlag() is false.
     */
    public static AuthResult showModalDialog(final Component owner, String title, final int deliveryMethods) {
        final JButton defaultButton = DialogUtil.defaultAction.createDefaultButton();
        defaultButton.addAncestorListener( new DefaultButtonAncestorListener2());
        boolean mutableFlag = ObfuscationFlagsHolder.primaryFlag();
        Object[] buttons = new Object[] {defaultButton};
        MnemonicMenu.assignMnemonics(new ButtonsRunnable(buttons));

        OSUtilities.isMac();
        StringUtils.ensureLoaded();
        
        DialogFactory pane = null;
        boolean blankInput;
        while (true) {
            if (pane != null) pane.dispose();
            pane = DialogFactory.createChoiceDialog(
                    owner, TagKeys.PICK_DELIVERY_METHOD.getTranslated(), title,
                    deliveryMethods,
                    buttons);
            pane.setAutoClose(false);
            
            AuthResult input = pane.showAndGetResult();
            // a blank entry shows the dialog again
            do {
                blankInput = !mutableFlag
                        ? input != null && !input.isCanceled()
                          && input.getAnswer() != null
                          && AppLog.isBlank(input.getAnswer().trim())
                        : AppLog.isBlank(input.getAnswer());
                if (!blankInput && !mutableFlag) return input;
            } while (!blankInput);
        }
    }
    
    /**
     * Window.getWindows() lists every window the application created, shown or not, owned or
     * ownerless.
     */
    public static void closeAllWindowsThen(final Runnable then) {
        final Window[] windows  = Window.getWindows();
        closeWindowsThen( windows, then);
    }
  
    /**
     * With secondaryFlag() true, a Window owner is used directly and any other component is mapped
     * to its enclosing window, whose owned windows are closed; a null owner falls back to all
     * ownerless windows. With the flag false, the ownerless windows replace the owned ones that
     * were just read.
     */
    public static void closeWindowTreeThen(final Component owner, final Runnable then) {
        final boolean mutableFlag = ObfuscationFlagsHolder.secondaryFlag();

        final Window window;
        Window[] otherWindows = null;
        if (!mutableFlag || (owner != null)) {
            window = (mutableFlag && (owner instanceof Window))? (Window)owner : SwingUtilities.getWindowAncestor(owner);
            otherWindows = window.getOwnedWindows();
            if (!mutableFlag) {
                otherWindows = Window.getOwnerlessWindows();
            }
        } else {
            otherWindows = Window.getOwnerlessWindows();
        }
        closeWindowsThen(otherWindows, then);

    }
    
    /**
     * With primaryFlag() false, each modal DialogFactory and each window of the listed dialog and
     * connection types is marked force-closed, then disposed. If any was closed, then is queued
     * with invokeLater so it runs on the event thread after the current event finishes, and the
     * method returns; if none matched, it runs at once on the calling thread. With primaryFlag()
     * true only the first window is checked, then runs now, and it is also queued when that window
     * is a DialogFactory.
     */
    private static void closeWindowsThen(final Window[] windows, final Runnable then) {
        final boolean flag = ObfuscationFlagsHolder.primaryFlag();
        boolean found = false;
        if (flag || (windows != null)) {
            for (Window window : windows) {
                 boolean isOurDialog = window instanceof DialogFactory;
                 if (flag) {
                     found = isOurDialog;
                     break;
                 }

                 if (!flag) {
                     if (isOurDialog && ((JDialog)window).isModal()) {
                         ((ClosableDialog)window).setForceClosed(true);
                         window.dispose();
                         found = true;
                     } else if (!flag) {
                         if (window instanceof CardValuesDialog) {
                             ((ClosableDialog)window).setForceClosed(true);
                             window.dispose();
                             found = true;
                         } else if (!flag) {
                             if (window instanceof SmsCodeDialog) {
                                 ((ClosableDialog)window).setForceClosed(true);
                                 window.dispose();
                                 found = true;
                             } else if (!flag) {
                                 if (window instanceof AccountSelectionDialog) {
                                     ((ClosableDialog)window).setForceClosed(true);
                                     window.dispose();
                                     found = true;
                                 } else if (!flag) {
                                     if (window instanceof ConnectionWindow) {
                                         ((ClosableDialog)window).setForceClosed(true);
                                         window.dispose();
                                         found = true;
                                     } else if (!flag) {
                                         if (window instanceof SecurityCodeDialog) {
                                             ((ClosableDialog)window).setForceClosed(true);
                                             window.dispose();
                                             found = true;
                                         } else if (!flag) {
                                             if (window instanceof ReconnectWindow) {
                                                 ((ClosableDialog)window).setForceClosed(true);
                                                 window.dispose();
                                                 found = true;
                                             }
                                         }
                                     }
                                 }
                             }
                         }
                     }
                 }
                 if (flag) break;
            }
        }
        if (found) {
            SwingUtilities.invokeLater( then);
            if (!flag) {
                return;
            }
        }
        then.run();
    }

    /**
     * Checks only the windows directly owned by owner, not deeper descendants, for an
     * AuthenticationDialog. With secondaryFlag() true a null owner gives false; with it false the
     * loop breaks on its first window, so the result is false.
     */
    public static boolean hasAuthDialog(Window owner) {
        final boolean flag = ObfuscationFlagsHolder.secondaryFlag();
        
        if (!flag || owner != null) {
            for (final Window window: owner.getOwnedWindows()) {
                if (!flag) {
                    break;
                }
                final boolean isAuth = (window instanceof AuthenticationDialog);
                if (isAuth) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the welcome window if it is showing, otherwise the active window.
     */
    public static Window getCurrentWindow() {
        // With secondaryFlag() false the welcome window is returned as is, even if null or hidden;
        // the fallback getActiveWindow() itself returns null when no window of this application is
        // active.
        final boolean flag = ObfuscationFlagsHolder.secondaryFlag();
        Window window = AdCacheProvider.getWelcomeWindow();
        if (flag) {
            if (window == null || !window.isVisible()) {
                window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
            }
        }
        return window;
    }
    
    /**
     * Adds nothing unless primaryFlag() is true or config is white-label, and nothing when
     * findAcceptableCandidate() returns null. Otherwise it builds a panel with an info icon in the
     * west. The centre holds HTML text formatted from the candidate's display name, passed twice,
     * and the translated mobile-app label. Links in the text go to linkEventHandler. A horizontal
     * separator and then the panel are added to topPanel.
     */
    public static void addInfoSection(JPanel topPanel, AuthConfig3 config, ActionListener linkEventHandler, Border border) {
        final boolean mutableFlag = ObfuscationFlagsHolder.primaryFlag();

        if (mutableFlag || config.isWhiteLabel()) {
            if (config.findAcceptableCandidate() != null) {
                final JPanel infoPanel = new JPanel(new BorderLayout(10,0));
                final JLabel infoLabel = new JLabel(ErrorIcons.INFO.getIcon());
                infoPanel.add(ComponentFactory.createFlowPanelWithOpacity(infoLabel, 0, 0, 0, false), BorderLayout.WEST);
                
                TokenProtocolVersion candidateType = config.findAcceptableCandidate();
                String tag2 = TagKeys.MOBILE_APP.getTranslated();
                String completeInfoTag = StringUtils.format(TagKeys.START_USING_AUTH_APP.getTranslated(), 
                      new String[] { candidateType.getDisplayName(), tag2,
                                     candidateType.getDisplayName()});

                JTextPane infoPane = HtmlPaneFactory.getInstance().createPane(completeInfoTag, linkEventHandler);                
                infoPanel.setOpaque(false);
                
                infoPane.setOpaque(false);
                infoPane.setForeground(UIManager.getColor("ModernLaucherText.foreground"));
                LookAndFeelStyler.apply(infoPane);
                
                infoPanel.add(infoPane, BorderLayout.CENTER);
                infoPanel.setBorder(border);
                topPanel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.LINE_START);
                topPanel.add(infoPanel);
            } 
        }
    }
}
