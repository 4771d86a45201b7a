package obtator.jauthentication;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.ArgumentProcessor;
import obtator.jclient.ApplicationContext;
import obtator.jclient.ModernLoginUIConstants;
import obtator.jclient.SpacingFactory;
import obtator.jclient.readonly.ReadOnlyLaunchUtils;
import obtator.jtscomponents.ButtonSizeGroup;
import obtator.jtscomponents.html.HtmlPaneFactory;
import obtator.jtscomponents.plaf.LookAndFeelStyler;
import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;
import obtator.ji18n.Translations;
import obtator.trader.action.TaggedTraderAction;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.UiComponents;
import obtator.trader.common.document.LauncherTextField;
import obtator.trader.common.tag.TagKeys;
import obtator.trader.common.url.LinkTarget;

/**
 * Holds a link panel and a code panel in one container with only one visible at a time. Both get
 * the same preferred size, so switching between them does not resize the dialog.
 */
public class SmsCodeDialog extends AuthenticationDialog {
    private static final Logger log = LogManager.getLogger(SmsCodeDialog.class);
    private final String phone;
    private JPanel linkPanel;
    private JPanel codePanel;
    private JButton confirmButton;
    private final JTextField codeField = LauncherTextField.createWithoutHint(100, 5, false);
    private final JTextField codeSuffixField = LauncherTextField.createWithoutHint(100, 3, false);
    private final TaggedTraderAction okAction = new ShowNextAction(this, Translations.translate("OK"));
    protected final TaggedTraderAction cancelAction = new ShowPreviousAction(this, Translations.translate("Cancel"));
    /**
     * Shared by whichever code panel init builds; it is attached to the code field's document
     * there.
     */
    DocumentListener documentListener = new EnableSecondFieldListener(this);

    @Override
    protected LinkTarget getHelpLink() {
        return LinkTarget.SECOND_FACTOR_HELP;
    }

    @Override
    protected boolean isDialogEnabled() {
        return true;
    }

    /**
     * The window must be a Dialog or a Frame. Any other Window subtype fails the Frame cast.
     */
    public static SmsCodeDialog create(Window window, AuthConfig3 params) {
        if (window instanceof Dialog) {
            return new SmsCodeDialog((Dialog)window, params);
        }
        return new SmsCodeDialog((Frame)window, params);
    }

    private SmsCodeDialog(Dialog dialog, AuthConfig3 params) {
        super(dialog, params.setTag(TagKeys.SECOND_FACTOR_AUTH));
        // phone must be set before init runs, because both code panel builders format it into
        // their labels.
        this.phone = params.getChallenge();
        this.init();
    }

    private SmsCodeDialog(Frame frame, AuthConfig3 params) {
        super(frame, params.setTag(TagKeys.SECOND_FACTOR_AUTH));
        this.phone = params.getChallenge();
        this.init();
    }

    /**
     * Column counts are applied before any panel is built, so the preferred sizes measured below
     * include them.
     */
    private void init() {
        boolean bl = FlowFlags.isAlternatePath();
        this.codeField.setColumns(this.formModel.getRetryLimit());
        this.codeSuffixField.setColumns(this.formModel.getTimeoutSeconds());
        JPanel jPanel = this.createPanel();
        this.linkPanel = new SmsAuthPanel(this);
        // The alternate path, or a non-embedded dialog, gets the compact code panel. An embedded
        // dialog gets the full layout.
        this.codePanel = bl ? this.createCodePanel() : (this.isEmbedded() ? this.createFullLayout() : this.createCodePanel());
        this.codePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        this.linkPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Must come after both panels exist, since it hides codePanel. The dialog therefore opens
        // on the link panel.
        this.showLinkPanel();
        jPanel.add(this.linkPanel);
        jPanel.add(this.codePanel);
        // Takes the larger width and the larger height separately. For example, a 300x120 link
        // panel and a 420x90 code panel both become 420x120.
        Dimension dimension = new Dimension(Math.max(this.linkPanel.getPreferredSize().width, this.codePanel.getPreferredSize().width), Math.max(this.linkPanel.getPreferredSize().height, this.codePanel.getPreferredSize().height));
        this.linkPanel.setPreferredSize(dimension);
        this.codePanel.setPreferredSize(dimension);
        this.showPanel(jPanel);
    }

    /**
     * When isAllowed is true, the link sits in a column above the HTML pane; otherwise the link
     * pane is shown alone.
     */
    protected JPanel createLinkPanel() {
        JTextPane jTextPane = HtmlPaneFactory.getInstance().createLinkPane(Translations.translate("Modern_SMS_Dialog_Enter_Code_Link"), new ForwardActionListenerB(this));
        LookAndFeelStyler.applyLinkStyle(jTextPane);
        jTextPane.setOpaque(false);
        JPanel jPanel = new JPanel(new BorderLayout());
        jPanel.setOpaque(false);
        JPanel jPanel2 = UiComponents.createVerticalPanelWith(new Component[]{jTextPane, UiComponents.createPaddingSpacer(), this.createHtmlPane()});
        jPanel.add((Component)(this.isAllowed() ? jPanel2 : jTextPane), "Center");
        ReadOnlyLaunchUtils.applyReadOnlyFont(jTextPane, this.getDefaultFont());
        jPanel2.setOpaque(false);
        return jPanel;
    }

    protected JTextPane createBackLink() {
        JTextPane jTextPane = HtmlPaneFactory.getInstance().createLinkPane(Translations.translate("SMS_Dialog_Back_Button"), new ForwardActionListenerC(this));
        LookAndFeelStyler.applyLinkStyle(jTextPane);
        jTextPane.setOpaque(false);
        return jTextPane;
    }

    /**
     * On the main path, the back link goes on the left when asked for and a help text pane on the
     * right. The alternate path returns an empty bar.
     */
    protected JPanel createButtonBar(boolean bl) {
        JPanel jPanel = new JPanel(new BorderLayout());
        boolean bl2 = FlowFlags.isAlternatePath();
        jPanel.setOpaque(false);
        if (!bl2) {
            if (bl) {
                jPanel.add((Component)this.createBackLink(), "West");
            }
            jPanel.add((Component)this.createTextPane(this::onActionPerformed), "East");
        }
        return jPanel;
    }

    /**
     * Assigns confirmButton, which showCodePanel later makes the default button.
     */
    private JPanel createCodePanel() {
        String string = StringUtils.format(TagKeys.SMS_DIALOG_ENTER_CODE_INFO_APP_NAME.getTranslated(), new String[]{TagKeys.MOBILE_APP.getTranslated(), this.phone});
        JLabel jLabel = new JLabel(string);
        JPanel jPanel = new JPanel(new BorderLayout());
        jPanel.add((Component)jLabel, "Center");
        JTextPane jTextPane = this.createBackLink();
        this.codeField.setEnabled(true);
        this.codeField.getDocument().addDocumentListener(this.documentListener);
        // The suffix field starts disabled. showCodePanel moves focus there only once it is
        // enabled.
        this.codeSuffixField.setEnabled(false);
        this.confirmButton = this.okAction.createButton();
        JButton jButton = this.cancelAction.createButton();
        JButton jButton2 = this.helpAction.createButton();
        ButtonSizeGroup buttonGroup = new ButtonSizeGroup();
        buttonGroup.add(this.confirmButton);
        buttonGroup.add(jButton);
        buttonGroup.add(jButton2);
        buttonGroup.equalizeSizes();
        // 1 is FlowLayout.CENTER.
        JPanel jPanel2 = new JPanel(new FlowLayout(1));
        jPanel2.add((Component)this.codeField);
        jPanel2.add((Component)this.codeSuffixField);
        JPanel jPanel3 = new JPanel(new BorderLayout());
        jPanel3.add((Component)jPanel2, "West");
        JPanel jPanel4 = new JPanel(new BorderLayout());
        JPanel jPanel5 = UiComponents.createHorizontalPanelWith(new Component[]{jTextPane, UiComponents.createPaddingSpacer(), this.createHtmlPane()});
        jPanel4.add((Component)(this.isAllowed() ? jPanel5 : jTextPane), "Center");
        JPanel jPanel6 = UiComponents.createHorizontalPanelWith(new Component[]{this.confirmButton, Box.createHorizontalStrut(20), jButton, Box.createHorizontalStrut(20), jButton2});
        JPanel jPanel7 = new JPanel(new BorderLayout());
        jPanel7.add((Component)jPanel4, "West");
        jPanel7.add(jPanel6, "East");
        JPanel jPanel8 = UiComponents.createVerticalPanelWith(new Component[]{jPanel, this.createSpacer(10), jPanel3, this.createSpacer(50), jPanel7});
        jPanel8.setBorder(this.createBorder(10, 20, 10, 20));
        jPanel8.setBackground(UIManager.getColor("LoginAuthenticationScreen.background"));
        jLabel.setOpaque(false);
        jLabel.setForeground(UIManager.getColor("ModernLaucherText.foreground"));
        jPanel.setOpaque(false);
        jPanel2.setOpaque(false);
        jPanel4.setOpaque(false);
        jPanel3.setOpaque(false);
        jPanel5.setOpaque(false);
        jPanel6.setOpaque(false);
        jPanel7.setOpaque(false);
        return jPanel8;
    }

    /**
     * Also assigns confirmButton, here through createButton with the base font.
     */
    private JPanel createFullLayout() {
        JPanel jPanel = new JPanel();
        jPanel.setLayout(new BorderLayout());
        boolean bl = FlowFlags.isAlternatePath();
        jPanel.setBackground(UIManager.getColor("LoginAuthenticationScreen.background"));
        this.codeField.setEnabled(true);
        this.codeField.getDocument().addDocumentListener(this.documentListener);
        this.codeSuffixField.setEnabled(false);
        // font2 is the base font, derived to the base font size when embedded. font is then base
        // size + 4 (base 12 gives 16) and is used for the label and both code fields.
        Font font2 = bl ? this.getDefaultFont() : (this.isEmbedded() ? ApplicationContext.getInstance().deriveFont(this.getDefaultFont(), ArgumentProcessor.getBaseFontSize()) : this.getDefaultFont());
        Font font = ApplicationContext.getInstance().deriveFont(font2, ArgumentProcessor.getBaseFontSize() + 4);
        this.confirmButton = this.createButton(this.okAction, font2);
        // The code fields take the confirm button's preferred height so the three sit level in one
        // row. This requires the button to be created first.
        this.codeField.setPreferredSize(new Dimension(this.codeField.getPreferredSize().width, this.confirmButton.getPreferredSize().height));
        this.codeSuffixField.setPreferredSize(new Dimension(this.codeSuffixField.getPreferredSize().width, this.confirmButton.getPreferredSize().height));
        JLabel jLabel = new JLabel(StringUtils.format(TagKeys.CHALLENGE_CODE.getTranslated(), new String[]{this.phone}));
        jLabel.setFont(font);
        JPanel jPanel2 = new JPanel();
        // 1 is BoxLayout.Y_AXIS, stacking the label above the input row.
        jPanel2.setLayout(new BoxLayout(jPanel2, 1));
        jPanel2.setAlignmentX(0.0f);
        jLabel.setAlignmentX(0.0f);
        JPanel jPanel3 = new JPanel(new FlowLayout(1));
        jPanel3.setOpaque(false);
        this.codeField.setFont(font);
        this.codeSuffixField.setFont(font);
        jLabel.setOpaque(false);
        ComponentFactory.putProtectedValue(jLabel, "JTS_COMPONENT_FONT_PROTECTED", true);
        ComponentFactory.putProtectedValue(this.codeField, "JTS_COMPONENT_FONT_PROTECTED", true);
        ComponentFactory.putProtectedValue(this.codeSuffixField, "JTS_COMPONENT_FONT_PROTECTED", true);
        jPanel3.add((Component)this.codeField);
        jPanel3.add((Component)this.codeSuffixField);
        jPanel3.add((Component)this.confirmButton);
        JPanel jPanel4 = new JPanel(new BorderLayout());
        jPanel2.add(ComponentFactory.leftAligned(jLabel));
        jPanel2.add((Component)jPanel4);
        jPanel4.add((Component)jPanel3, "West");
        jPanel4.setOpaque(false);
        jPanel2.setOpaque(false);
        JPanel jPanel5 = new JPanel();
        jPanel5.setOpaque(false);
        jPanel5.setLayout(new BoxLayout(jPanel5, 1));
        jPanel5.add(SpacingFactory.verticalStrut(5));
        jPanel5.add(ComponentFactory.leftAligned(ComponentFactory.createLabel(TagKeys.SMS_DIALOG_ENTER_CODE_APP_NAME_INFO.getTranslated(), font, UIManager.getColor("LoginAuthenticationSMS.foreground"))));
        jPanel5.add(SpacingFactory.verticalStrutFor(ModernLoginUIConstants.Size.S));
        jPanel5.add(ComponentFactory.leftAligned(jPanel2));
        jPanel5.add(SpacingFactory.verticalStrutFor(ModernLoginUIConstants.Size.S));
        JLabel jLabel2 = new JLabel(TagKeys.GO_TO_AUTHENTICATE.getTranslated());
        jLabel2.setFont(font2);
        JPanel jPanel6 = jPanel5;
        // On the main path, the content ends up at North of a fresh BorderLayout panel, so it
        // keeps its preferred height instead of stretching.
        if (!bl) {
            jPanel6.add(ComponentFactory.leftAligned(jLabel2));
            if (this.isAllowed()) {
                jPanel5.add(SpacingFactory.verticalStrutFor(ModernLoginUIConstants.Size.L));
                jPanel5.add(ComponentFactory.leftAligned(this.createHtmlPane()));
            }
            jPanel6 = new JPanel(new BorderLayout());
        }
        jPanel6.setOpaque(false);
        jPanel6.add((Component)jPanel5, "North");
        jPanel.add(this.createButtonBar(true), "North");
        jPanel.add((Component)jPanel6, "Center");
        return jPanel;
    }

    /**
     * Closes with cancelled false and without calling super.cancel.
     */
    protected void closeWithoutCancel() {
        this.cancelled = false;
        this.dispose();
    }

    /**
     * Runs the base cancel handling before releasing the window.
     */
    @Override
    protected void cancel() {
        super.cancel();
        this.dispose();
    }

    /**
     * The result is the normalized main code followed by the normalized suffix. On the main path,
     * an empty result returns without closing; otherwise cancelled becomes true and title holds
     * the code.
     */
    protected void submitCode() {
        boolean bl = !FlowFlags.isAlternatePath();
        String string = String.valueOf(AppLog.normalize(this.codeField.getText())) + String.valueOf(AppLog.normalize(this.codeSuffixField.getText()));
        if (bl) {
            if (!StringUtils.hasText(string)) {
                return;
            }
            this.cancelled = true;
            this.title = string;
        }
        this.dispose();
    }

    /**
     * Clears the default button so Enter does not trigger confirm while the code panel is hidden.
     */
    private void showLinkPanel() {
        this.linkPanel.setVisible(true);
        this.codePanel.setVisible(false);
        this.getRootPane().setDefaultButton(null);
    }

    /**
     * Focus goes to the suffix field only when it is enabled and the main code already has at
     * least five characters, for example "12345". Otherwise it goes to the code field. The
     * alternate path focuses the suffix field directly.
     */
    private void showCodePanel() {
        boolean bl = FlowFlags.isAlternatePath();
        this.linkPanel.setVisible(false);
        this.codePanel.setVisible(true);
        JTextField jTextField = this.codeSuffixField;
        if (!bl) {
            if (jTextField.isEnabled()) {
                jTextField = this.codeField;
                if (bl) {
                    jTextField.requestFocus();
                } else if (AppLog.normalize(jTextField.getText()).length() >= 5) {
                    // first part already complete, continue in the suffix field
                    this.codeSuffixField.requestFocus();
                    if (bl) {
                        jTextField = this.codeField;
                        jTextField.requestFocus();
                    }
                } else {
                    jTextField = this.codeField;
                    jTextField.requestFocus();
                }
            } else {
                jTextField = this.codeField;
                jTextField.requestFocus();
            }
        } else {
            jTextField.requestFocus();
        }
        // getRootPane returns null while the button is not yet inside a window. In that case no
        // default button is set.
        JRootPane jRootPane = SwingUtilities.getRootPane(this.confirmButton);
        JRootPane jRootPane2 = jRootPane;
        if (!bl) {
            if (jRootPane2 == null) {
                return;
            }
            jRootPane2 = jRootPane;
        }
        jRootPane2.setDefaultButton(this.confirmButton);
    }

    private void onActionPerformed(ActionEvent actionEvent) {
        this.showHelp();
    }

    /**
     * Accessor for helper classes in the package, since the field is private.
     */
    static JTextField getCodeSuffixField(SmsCodeDialog smsCodeDialog) {
        return smsCodeDialog.codeSuffixField;
    }

    static Logger getLogger() {
        return log;
    }

    /**
     * Entry points for the link listeners, since the panel switch methods are private.
     */
    static void showCodePanelFor(SmsCodeDialog smsCodeDialog) {
        smsCodeDialog.showCodePanel();
    }

    static void showLinkPanelFor(SmsCodeDialog smsCodeDialog) {
        smsCodeDialog.showLinkPanel();
    }
}
