/*
 * Collects the code for second-factor SMS authentication. The dialog starts on linkPanel, and
 * showCodePanel and showLinkPanel swap which of the two panels is visible. Both panels get the
 * same preferred size so the dialog does not jump when they switch. The code is typed into two
 * fields: the second starts disabled, and a document listener watches the first. isEmbedded
 * decides whether the code panel uses the full layout, with larger fonts and a button bar on top,
 * or the compact layout with OK, Cancel and Help buttons. submitCode joins the two field texts and
 * stores the result in title.
 */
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

public class SmsCodeDialog extends AuthenticationDialog {
    /**
     * Exposed to package classes through getLogger.
     */
    private static final Logger log = LogManager.getLogger(SmsCodeDialog.class);
    /**
     * The challenge string from the config, filled into the prompts of both code layouts.
     */
    private final String phone;
    private JPanel linkPanel;
    private JPanel codePanel;
    private JButton confirmButton;
    /**
     * The column counts of both fields are reset in init from the form model.
     */
    private final JTextField codeField = LauncherTextField.createWithoutHint(100, 5, false);
    private final JTextField codeSuffixField = LauncherTextField.createWithoutHint(100, 3, false);
    /**
     * Both actions exist before init runs, because field initializers run after the superclass
     * constructor and before the constructor body.
     */
    private final TaggedTraderAction okAction = new ShowNextAction(this, Translations.translate("OK"));
    protected final TaggedTraderAction cancelAction = new ShowPreviousAction(this, Translations.translate("Cancel"));
    /**
     * Added to the first field's document by whichever code layout is built. Only one layout is
     * built per dialog, so it is registered once.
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
     * The owner must be a Dialog or a Frame; any other window type fails the Frame cast with
     * ClassCastException.
     */
    public static SmsCodeDialog create(Window window, AuthConfig3 params) {
        if (window instanceof Dialog) {
            return new SmsCodeDialog((Dialog)window, params);
        }
        return new SmsCodeDialog((Frame)window, params);
    }

    /**
     * phone is read after the superclass constructor, and init runs last, so both the fields and
     * phone are ready when the layouts use them.
     */
    private SmsCodeDialog(Dialog dialog, AuthConfig3 params) {
        super(dialog, params.setTag(TagKeys.SECOND_FACTOR_AUTH));
        this.phone = params.getChallenge();
        this.init();
    }

    private SmsCodeDialog(Frame frame, AuthConfig3 params) {
        super(frame, params.setTag(TagKeys.SECOND_FACTOR_AUTH));
        this.phone = params.getChallenge();
        this.init();
    }

    private void init() {
        boolean alternatePath = FlowFlags.isAlternatePath();
        // The first field takes its width from getRetryLimit and the second from
        // getTimeoutSeconds.
        this.codeField.setColumns(this.formModel.getRetryLimit());
        this.codeSuffixField.setColumns(this.formModel.getTimeoutSeconds());
        JPanel jPanel = this.createPanel();
        this.linkPanel = new SmsAuthPanel(this);
        // The alternate path always uses the compact layout. Otherwise an embedded dialog gets the
        // full layout.
        this.codePanel = alternatePath ? this.createCodePanel() : (this.isEmbedded() ? this.createFullLayout() : this.createCodePanel());
        this.codePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        this.linkPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Called before the panels are added, so the code panel starts hidden and no default
        // button is set.
        this.showLinkPanel();
        jPanel.add(this.linkPanel);
        jPanel.add(this.codePanel);
        // Both panels get the larger width and the larger height of the two. For example, a link
        // panel of 300 by 120 and a code panel of 420 by 90 both become 420 by 120.
        Dimension dimension = new Dimension(Math.max(this.linkPanel.getPreferredSize().width, this.codePanel.getPreferredSize().width), Math.max(this.linkPanel.getPreferredSize().height, this.codePanel.getPreferredSize().height));
        this.linkPanel.setPreferredSize(dimension);
        this.codePanel.setPreferredSize(dimension);
        this.showPanel(jPanel);
    }

    /**
     * When isAllowed is true, the enter-code link sits above a padding spacer and the pane from
     * createHtmlPane; otherwise the link stands alone. The column is built either way.
     */
    protected JPanel createLinkPanel() {
        JTextPane jTextPane = HtmlPaneFactory.getInstance().createLinkPane(Translations.translate("Modern_SMS_Dialog_Enter_Code_Link"), new ForwardActionListenerB(this));
        LookAndFeelStyler.applyLinkStyle(jTextPane);
        jTextPane.setOpaque(false);
        JPanel jPanel = new JPanel(new BorderLayout());
        jPanel.setOpaque(false);
        JPanel linksColumn = UiComponents.createVerticalPanelWith(new Component[]{jTextPane, UiComponents.createPaddingSpacer(), this.createHtmlPane()});
        jPanel.add(this.isAllowed() ? linksColumn : jTextPane, "Center");
        ReadOnlyLaunchUtils.applyReadOnlyFont(jTextPane, this.getDefaultFont());
        linksColumn.setOpaque(false);
        return jPanel;
    }

    protected JTextPane createBackLink() {
        JTextPane jTextPane = HtmlPaneFactory.getInstance().createLinkPane(Translations.translate("SMS_Dialog_Back_Button"), new ForwardActionListenerC(this));
        LookAndFeelStyler.applyLinkStyle(jTextPane);
        jTextPane.setOpaque(false);
        return jTextPane;
    }

    /**
     * On the default path, the back link goes on the left when withBackLink is true, and a text
     * pane on the right calls onActionPerformed, which opens help. On the alternate path the bar
     * stays empty.
     */
    protected JPanel createButtonBar(boolean withBackLink) {
        JPanel jPanel = new JPanel(new BorderLayout());
        boolean alternatePath = FlowFlags.isAlternatePath();
        jPanel.setOpaque(false);
        if (!alternatePath) {
            if (withBackLink) {
                jPanel.add(this.createBackLink(), "West");
            }
            jPanel.add(this.createTextPane(this::onActionPerformed), "East");
        }
        return jPanel;
    }

    /**
     * Compact layout stacked top to bottom: the info line with app name and phone, a 10 pixel gap,
     * the two code fields, a 50 pixel gap, then the links on the left and the buttons on the
     * right.
     */
    private JPanel createCodePanel() {
        String infoText = StringUtils.format(TagKeys.SMS_DIALOG_ENTER_CODE_INFO_APP_NAME.getTranslated(), new String[]{TagKeys.MOBILE_APP.getTranslated(), this.phone});
        JLabel infoLabel = new JLabel(infoText);
        JPanel infoRow = new JPanel(new BorderLayout());
        infoRow.add(infoLabel, "Center");
        JTextPane jTextPane = this.createBackLink();
        // Only the first field starts enabled and listened to, so input begins there.
        this.codeField.setEnabled(true);
        this.codeField.getDocument().addDocumentListener(this.documentListener);
        this.codeSuffixField.setEnabled(false);
        // Kept in a field so showCodePanel can make it the root pane's default button.
        this.confirmButton = this.okAction.createButton();
        JButton cancelButton = this.cancelAction.createButton();
        JButton helpButton = this.helpAction.createButton();
        ButtonSizeGroup buttonGroup = new ButtonSizeGroup();
        buttonGroup.add(this.confirmButton);
        buttonGroup.add(cancelButton);
        buttonGroup.add(helpButton);
        // Runs after all three buttons are added, so they share one size.
        buttonGroup.equalizeSizes();
        JPanel codeRow = new JPanel(new FlowLayout(FlowLayout.CENTER));
        codeRow.add(this.codeField);
        codeRow.add(this.codeSuffixField);
        JPanel codeHolder = new JPanel(new BorderLayout());
        codeHolder.add(codeRow, "West");
        JPanel linksHolder = new JPanel(new BorderLayout());
        JPanel linksRow = UiComponents.createHorizontalPanelWith(new Component[]{jTextPane, UiComponents.createPaddingSpacer(), this.createHtmlPane()});
        linksHolder.add(this.isAllowed() ? linksRow : jTextPane, "Center");
        JPanel buttonRow = UiComponents.createHorizontalPanelWith(new Component[]{this.confirmButton, Box.createHorizontalStrut(20), cancelButton, Box.createHorizontalStrut(20), helpButton});
        JPanel bottomRow = new JPanel(new BorderLayout());
        bottomRow.add(linksHolder, "West");
        bottomRow.add(buttonRow, "East");
        JPanel content = UiComponents.createVerticalPanelWith(new Component[]{infoRow, this.createSpacer(10), codeHolder, this.createSpacer(50), bottomRow});
        content.setBorder(this.createBorder(10, 20, 10, 20));
        content.setBackground(UIManager.getColor("LoginAuthenticationScreen.background"));
        infoLabel.setOpaque(false);
        infoLabel.setForeground(UIManager.getColor("ModernLaucherText.foreground"));
        infoRow.setOpaque(false);
        codeRow.setOpaque(false);
        linksHolder.setOpaque(false);
        codeHolder.setOpaque(false);
        linksRow.setOpaque(false);
        buttonRow.setOpaque(false);
        bottomRow.setOpaque(false);
        return content;
    }

    /**
     * Full layout: a button bar with a back link on top, and below it the prompt, the labelled
     * code fields with the OK button beside them, and the go-to-authenticate line.
     */
    private JPanel createFullLayout() {
        JPanel jPanel = new JPanel();
        jPanel.setLayout(new BorderLayout());
        boolean alternatePath = FlowFlags.isAlternatePath();
        jPanel.setBackground(UIManager.getColor("LoginAuthenticationScreen.background"));
        this.codeField.setEnabled(true);
        this.codeField.getDocument().addDocumentListener(this.documentListener);
        this.codeSuffixField.setEnabled(false);
        // baseFont is the base font, derived to the base font size when embedded. largeFont is then
        // base size + 4 (base 12 gives 16) and is used for the label and both code fields.
        Font baseFont = alternatePath ? this.getDefaultFont() : (this.isEmbedded() ? ApplicationContext.getInstance().deriveFont(this.getDefaultFont(), ArgumentProcessor.getBaseFontSize()) : this.getDefaultFont());
        Font largeFont = ApplicationContext.getInstance().deriveFont(baseFont, ArgumentProcessor.getBaseFontSize() + 4);
        this.confirmButton = this.createButton(this.okAction, baseFont);
        // The fields keep their own widths but take the OK button's height, so the row lines up.
        this.codeField.setPreferredSize(new Dimension(this.codeField.getPreferredSize().width, this.confirmButton.getPreferredSize().height));
        this.codeSuffixField.setPreferredSize(new Dimension(this.codeSuffixField.getPreferredSize().width, this.confirmButton.getPreferredSize().height));
        JLabel codeLabel = new JLabel(StringUtils.format(TagKeys.CHALLENGE_CODE.getTranslated(), new String[]{this.phone}));
        codeLabel.setFont(largeFont);
        JPanel codeColumn = new JPanel();
        // Stacks the label above the input row.
        codeColumn.setLayout(new BoxLayout(codeColumn, BoxLayout.Y_AXIS));
        codeColumn.setAlignmentX(0.0f);
        codeLabel.setAlignmentX(0.0f);
        JPanel codeRow = new JPanel(new FlowLayout(FlowLayout.CENTER));
        codeRow.setOpaque(false);
        this.codeField.setFont(largeFont);
        this.codeSuffixField.setFont(largeFont);
        codeLabel.setOpaque(false);
        ComponentFactory.putProtectedValue(codeLabel, "JTS_COMPONENT_FONT_PROTECTED", true);
        ComponentFactory.putProtectedValue(this.codeField, "JTS_COMPONENT_FONT_PROTECTED", true);
        ComponentFactory.putProtectedValue(this.codeSuffixField, "JTS_COMPONENT_FONT_PROTECTED", true);
        codeRow.add(this.codeField);
        codeRow.add(this.codeSuffixField);
        codeRow.add(this.confirmButton);
        JPanel codeHolder = new JPanel(new BorderLayout());
        codeColumn.add(ComponentFactory.leftAligned(codeLabel));
        codeColumn.add(codeHolder);
        codeHolder.add(codeRow, "West");
        codeHolder.setOpaque(false);
        codeColumn.setOpaque(false);
        JPanel content = new JPanel();
        content.setOpaque(false);
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        content.add(SpacingFactory.verticalStrut(5));
        content.add(ComponentFactory.leftAligned(ComponentFactory.createLabel(TagKeys.SMS_DIALOG_ENTER_CODE_APP_NAME_INFO.getTranslated(), largeFont, UIManager.getColor("LoginAuthenticationSMS.foreground"))));
        content.add(SpacingFactory.verticalStrutFor(ModernLoginUIConstants.Size.S));
        content.add(ComponentFactory.leftAligned(codeColumn));
        content.add(SpacingFactory.verticalStrutFor(ModernLoginUIConstants.Size.S));
        JLabel goToAuthenticateLabel = new JLabel(TagKeys.GO_TO_AUTHENTICATE.getTranslated());
        goToAuthenticateLabel.setFont(baseFont);
        JPanel contentHolder = content;
        // On the default path the go-to-authenticate label is added, and the HTML pane only when
        // isAllowed is true. content is then wrapped in a new BorderLayout holder at North, so the
        // stack keeps its preferred height instead of stretching.
        if (!alternatePath) {
            contentHolder.add(ComponentFactory.leftAligned(goToAuthenticateLabel));
            if (this.isAllowed()) {
                content.add(SpacingFactory.verticalStrutFor(ModernLoginUIConstants.Size.L));
                content.add(ComponentFactory.leftAligned(this.createHtmlPane()));
            }
            contentHolder = new JPanel(new BorderLayout());
        }
        contentHolder.setOpaque(false);
        contentHolder.add(content, "North");
        jPanel.add(this.createButtonBar(true), "North");
        jPanel.add(contentHolder, "Center");
        return jPanel;
    }

    /**
     * Closes with cancelled set to false and title left unchanged.
     */
    protected void closeWithoutCancel() {
        this.cancelled = false;
        this.dispose();
    }

    @Override
    protected void cancel() {
        // The superclass handles the cancel first, then the window is disposed.
        super.cancel();
        this.dispose();
    }

    /**
     * The code is the normalized first field followed by the normalized second field; for example
     * "12345" and "678" give "12345678". On the default path an empty result returns early and
     * leaves the dialog open. Otherwise cancelled becomes true and title holds the code before the
     * dialog is disposed.
     */
    protected void submitCode() {
        boolean mainPath = !FlowFlags.isAlternatePath();
        String code = String.valueOf(AppLog.normalize(this.codeField.getText())) + String.valueOf(AppLog.normalize(this.codeSuffixField.getText()));
        if (mainPath) {
            if (!StringUtils.hasText(code)) {
                return;
            }
            this.cancelled = true;
            this.title = code;
        }
        this.dispose();
    }

    /**
     * Clearing the default button means Enter does not press OK while the link panel is showing.
     */
    private void showLinkPanel() {
        this.linkPanel.setVisible(true);
        this.codePanel.setVisible(false);
        this.getRootPane().setDefaultButton(null);
    }

    /**
     * On the default path, focus goes to the second field only when it is enabled and the
     * normalized first field holds at least 5 characters; otherwise it goes to the first field.
     * For example, "12345" with the second field enabled focuses the second field, and "123"
     * focuses the first. On the alternate path the second field gets focus.
     */
    private void showCodePanel() {
        boolean alternatePath = FlowFlags.isAlternatePath();
        this.linkPanel.setVisible(false);
        this.codePanel.setVisible(true);
        JTextField jTextField = this.codeSuffixField;
        if (!alternatePath) {
            if (jTextField.isEnabled()) {
                jTextField = this.codeField;
                if (alternatePath) {
                    jTextField.requestFocus();
                } else if (AppLog.normalize(jTextField.getText()).length() >= 5) {
                    // first part already complete, continue in the suffix field
                    this.codeSuffixField.requestFocus();
                    if (alternatePath) {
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
        // Makes OK the default button for Enter. On the default path this is skipped when the
        // button is not yet in a root pane.
        JRootPane jRootPane = SwingUtilities.getRootPane(this.confirmButton);
        JRootPane jRootPane2 = jRootPane;
        if (!alternatePath) {
            if (jRootPane2 == null) {
                return;
            }
            jRootPane2 = jRootPane;
        }
        jRootPane2.setDefaultButton(this.confirmButton);
    }

    /**
     * The event itself is ignored; every action opens help.
     */
    private void onActionPerformed(ActionEvent actionEvent) {
        this.showHelp();
    }

    /**
     * Lets package classes reach private members such as the second field, the logger and the
     * panel switches.
     */
    static JTextField getCodeSuffixField(SmsCodeDialog smsCodeDialog) {
        return smsCodeDialog.codeSuffixField;
    }

    static Logger getLogger() {
        return log;
    }

    static void showCodePanelFor(SmsCodeDialog smsCodeDialog) {
        smsCodeDialog.showCodePanel();
    }

    static void showLinkPanelFor(SmsCodeDialog smsCodeDialog) {
        smsCodeDialog.showLinkPanel();
    }
}
