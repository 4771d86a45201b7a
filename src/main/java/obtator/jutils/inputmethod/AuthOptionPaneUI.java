/*
 * Replaces the standard text-input option pane's layout with an authentication dialog. getMessage
 * swaps the pane's own text field for a LauncherTextField, appends a warning row for that field,
 * and lets wrapComponent and addAuthLayout add an HTML help pane when the config asks for it.
 * createButtonArea wraps the buttons with read-only prompts, an info section and an info link, all
 * driven by the AuthConfig3 given to the constructor. Both help pane and OK listener end the
 * dialog by setting the pane's value. Subclasses override getMessageWidth, wrapComponent and
 * isAuthRequired to change the field row.
 */
package obtator.jutils.inputmethod;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicOptionPaneUI;

import obtator.jauthentication.AuthConfig3;
import obtator.jauthentication.DialogUtil;
import obtator.jclient.DocumentChangeListener;
import obtator.jclient.readonly.ReadOnlyLaunchUtils;
import obtator.jsetting.IniFile;
import obtator.jtscomponents.html.HtmlPaneFactory;
import obtator.jtscomponents.plaf.LookAndFeelStyler;
import obtator.jutils.StringUtils;
import obtator.trader.common.UiComponents;
import obtator.trader.common.document.LauncherTextField;
import obtator.trader.common.tag.TagKeys;

public class AuthOptionPaneUI extends BasicOptionPaneUI {
    /**
     * Created once from onRetry so that the same listener instance is passed to
     * DialogUtil.addInfoSection each time createButtonArea runs.
     */
    private final ActionListener okListener = this::onRetry;
    protected final AuthConfig3 authInfo;
    private static final int MARGIN = 20;


    /**
     * Passed as the second argument of LauncherTextField.createWithoutHint in createInputField:
     * the fixed MARGIN of 20 here, the config's retry limit in SecondFieldOptionPaneUI.
     */
    protected int getMessageWidth() {
        return MARGIN;
    }


    /**
     * Returns the config's isAutoSubmit(), the same test addAuthLayout uses, so subclasses that
     * build their own field row add the help pane under the same condition.
     */
    protected boolean isAuthRequired() {
        return authInfo.isAutoSubmit();
    }


    public AuthOptionPaneUI(AuthConfig3 authConfig) {
        authInfo = authConfig;
    }


    @Override
    protected Object getMessage() {
        // For a wants-input pane the basic UI returns an array such as [message, textField] and
        // stores that field in inputComponent; that is the only shape this method rewrites.
        boolean state = InputMethods.isSuppressed();
        Object result = super.getMessage();
        if (!state && result instanceof Object[] && inputComponent instanceof JTextField) {

            Object[] array = (Object[]) result;
            // One slot larger: the matched slot gets the wrapped replacement field and the new
            // last slot gets the warning row, so [msg, tf] becomes [msg, wrapped field, warning
            // row].
            array = Arrays.copyOf(array, array.length + 1);

            LauncherTextField field = createInputField();
            // Registration happens before the search, so the field is registered even when no slot
            // matches.
            InputMethods.registry.register(field);


            for (int i = 0; i < array.length; i++) {
                if (array[i] != inputComponent) {
                    continue;
                }
                // Pointing inputComponent at the new field makes the inherited resetInputValue
                // copy this field's text into the pane rather than the discarded one.
                inputComponent = field;
                inputComponent.putClientProperty("IgnoreDeepBg", true);
                array[i] = wrapComponent(field);


                JLabel warnLabel = IndicatorListener.createFieldLabel((JTextField) inputComponent, false);
                JPanel panel = new JPanel();
                panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
                // A vertical strut inside an X_AXIS box keeps the row at least 10 pixels tall
                // while the label is hidden; the glue after the label pushes it to the left edge.
                panel.add(Box.createVerticalStrut(10));
                panel.add(warnLabel);
                panel.add(Box.createHorizontalGlue());
                panel.setBorder(null);

                array[array.length - 1] = panel;

                // The enlarged array becomes the result only after a match; otherwise the array
                // from super is returned unchanged.
                result = array;
                break;
            }
        }

        return result;
    }


    protected LauncherTextField createInputField() {
        LauncherTextField field = LauncherTextField.createWithoutHint(100, getMessageWidth(), false);
        field.putClientProperty("IgnoreDeepBg", true);
        return field;
    }


    protected JComponent wrapComponent(JComponent component) {
        return addAuthLayout(component);
    }


    /**
     * Without auto-submit the field is returned bare; otherwise the field sits NORTH and the help
     * pane SOUTH in a BorderLayout with 10/5 gaps.
     */
    protected JComponent addAuthLayout(JComponent inputComponent) {
        boolean state = InputMethods.isActive();
        if (!authInfo.isAutoSubmit()) {
            return inputComponent;
        }
        JPanel panel = new JPanel(new BorderLayout(10, 5));
        JTextPane pane = createHelpPane();

        JComponent helpComp = pane, inputComp = inputComponent;

        // In debug mode, while input methods are active, each part is centred in a zero-gap
        // FlowLayout panel so it keeps its preferred size instead of stretching to the
        // BorderLayout width; when inactive the wrappers are dropped again.
        if (authInfo.isDebugMode()) {

            helpComp = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
            helpComp.add(pane);

            inputComp = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
            inputComp.add(inputComponent);

            if (!state) {
                inputComp = inputComponent;
                helpComp = pane;
            }
        }
        panel.add(helpComp, BorderLayout.SOUTH);
        panel.add(inputComp, BorderLayout.NORTH);
        return panel;
    }

    protected JTextPane createHelpPane() {
        // Activating the link in the help text calls onCancel, which ends the dialog.
        JTextPane pane = HtmlPaneFactory.getInstance().createPane(
                HtmlPaneFactory.wrapHtml(StringUtils.toDisplayText(TagKeys.CHANGE_DEVICE.getTranslated())),
                this::onCancel);
        LookAndFeelStyler.style(pane);
        return pane;
    }


    @Override
    protected Container createMessageArea() {
        Container area = super.createMessageArea();
        // Colours the message area and its children from the
        // "LoginAuthenticationScreen.background" look-and-feel key.
        UiComponents.setDeepBackground(area, UIManager.getColor("LoginAuthenticationScreen.background"));
        return area;
    }


    @Override
    protected Container createButtonArea() {
        // When input methods are suppressed, none of the extra sections below are added, and the
        // stacked panel is returned only if the config is read-only.
        boolean state = InputMethods.isSuppressed();
        Container buttonArea = super.createButtonArea();
        JPanel panel;
        ((JPanel) buttonArea).setBorder(null);

        // The basic button area is stacked at the top of a vertical panel that the extra sections
        // are appended to.
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(buttonArea);

        boolean showReadOnly = authInfo.isReadOnly();
        if (!state) {
            if (showReadOnly) {
                ReadOnlyLaunchUtils.addSecondFactorPrompt(panel);

                DocumentChangeListener listener = StringUtils.getInstance().getClientState();
                listener.refresh();
                IniFile.applyDocumentChange(listener);
            } else if (authInfo.isAllowRetry()) {
                panel.add(UiComponents.createSquareSpacer());
            }

            DialogUtil.addInfoSection(panel, authInfo, okListener,
                    BorderFactory.createEmptyBorder(15, 10, 5, 10));

            // The return value of addReadOnlyPanel replaces the config flag and decides which
            // container is used.
            showReadOnly = ReadOnlyLaunchUtils.addReadOnlyPanel(
                    authInfo, panel, DialogUtil.getCurrentWindow(), new ResetRunnable(this),
                    BorderFactory.createEmptyBorder(15, 10, 5, 10));
        }

        // If it is false, the stacked panel with the prompt and info section is dropped and only
        // the bare button area is returned.
        Container container = showReadOnly ? panel : buttonArea;

        ((JPanel) buttonArea).setOpaque(false);
        if (!state) {
            container.setBackground(UIManager.getColor("LoginAuthenticationScreen.background"));
            if (authInfo.isAllowCancel()) {
                addInfoLink(container);
            }
        }
        // Only with an active session does this method report readiness to InputMethods, as the
        // opposite of the suppressed flag.
        if (StringUtils.getActiveSession() != null) {
            InputMethods.setReady(!state);
        }
        return container;
    }


    @Override
    public void update(Graphics g, JComponent c) {
        // While input methods are inactive, nothing is painted by this UI, not even the opaque
        // background fill.
        if (!InputMethods.isActive()) return;

        if (c.getComponentCount() > 1) {
            // The pane copies the background of its second child so that the gaps between areas
            // match it.
            c.setBackground(c.getComponent(1).getBackground());
        }
        super.update(g, c);
    }

    private void addInfoLink(Container container) {
        // Activating the link runs a ResetAction bound to this UI; the link and its holder panel
        // are both transparent, so the container's background shows through.
        JTextPane link = HtmlPaneFactory.getInstance()
                .createPane(TagKeys.INFO_LINK.getTranslated(), new ResetAction(this));
        LookAndFeelStyler.style(link);
        link.setOpaque(false);

        ReadOnlyLaunchUtils.applyReadOnlyFontLight(link, link.getFont());
        JPanel linkPanel = new JPanel();
        linkPanel.setOpaque(false);
        linkPanel.add(link);
        container.add(linkPanel);
    }


    private void onCancel(ActionEvent e) {
        // onCancel and onRetry both set the same value, 2099, on the pane.
        optionPane.setValue(2099);
    }


    private void onRetry(ActionEvent e) {
        optionPane.setValue(2099);
    }

    /** Public, so the OK action can copy the field into the pane (java.desktop is not open to reflection). */
    @Override
    public void resetInputValue() {
        super.resetInputValue();
    }

    /**
     * Both package-level accessors return the same protected optionPane field of the given UI.
     */
    static JOptionPane optionPaneOf(AuthOptionPaneUI ui) {
        return ui.optionPane;
    }

    static JOptionPane optionPaneOfOwner(AuthOptionPaneUI ui) {
        return ui.optionPane;
    }
}
