/*
 * Dialog that asks for a security code, on top of AuthenticationDialog. The constructors set the
 * title tag and call initialize, which builds the content through buildContent, createButtonPanel
 * and createHtmlPanel, makes the OK button the default and defers focus to the code field. The
 * dialog closes through submitCode, which records the typed code, or finish, reached from a link
 * in the help text; the static call methods let other classes in the package run both.
 */
package obtator.jauthentication;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import obtator.ArgumentProcessor;
import obtator.jclient.ModernLoginUIConstants;
import obtator.jclient.ApplicationContext;
import obtator.jclient.SplashScreen;
import obtator.jclient.SpacingFactory;
import obtator.jclient.readonly.ReadOnlyLaunchUtils;
import obtator.jtscomponents.html.HtmlPaneFactory;
import obtator.jtscomponents.plaf.LookAndFeelStyler;
import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;
import obtator.trader.action.TaggedTraderAction;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.ErrorIcons;
import obtator.trader.common.UiComponents;
import obtator.trader.common.document.LauncherTextField;
import obtator.trader.common.tag.TagKeys;
import obtator.trader.common.url.LinkTarget;
import obtator.ji18n.Translations;

public class SecurityCodeDialog extends AuthenticationDialog {

   /**
    * Base edge of the error icon in pixels, scaled by the splash scale factor, so a factor of 1.5
    * gives 225.
    */
   private static final int ICON_SIZE = 150;
   
   private JPanel contentPanel;
   
   private JButton okButton;
   
   protected final JTextField codeField = LauncherTextField.createWithHint(10, 10, false, TagKeys.SECURITY_CODE_DIALOG_TITLE.getTranslated());
   
   protected final TaggedTraderAction okAction = new ConfirmAction(this, Translations.translate("OK"));
   
   protected final TaggedTraderAction requestAction = new CancelAction(this, Translations.translate("Request_new_Security_Code"));
   
   @Override
   protected LinkTarget getHelpLink() {
      return LinkTarget.SECURITY_CODE;
   }
   
   @Override
   protected boolean isDialogEnabled() {
      return true;
   }
   
   /**
    * A parent that is neither a Dialog nor a Frame fails the Frame cast with ClassCastException.
    */
   public static SecurityCodeDialog create(Window parent, AuthConfig3 parameters) {
      return parent instanceof Dialog
         ? new SecurityCodeDialog((Dialog)parent, parameters)
         : new SecurityCodeDialog((Frame)parent, parameters);
   }
   
   private SecurityCodeDialog(Dialog parent, AuthConfig3 parameters) {
      super(parent, parameters.setTag(TagKeys.SECURITY_CODE_DIALOG_TITLE));
      initialize();
   }
   
   private SecurityCodeDialog(Frame parent, AuthConfig3 parameters) {
      super(parent, parameters.setTag(TagKeys.SECURITY_CODE_DIALOG_TITLE));
      initialize();
   }
   
   private void initialize() {
      JPanel panel = createPanel();
      boolean strict = ObfuscationFlags.isStrictMode();
      // The column count comes from the form model's retry limit and sets the field's preferred
      // width.
      codeField.setColumns(formModel.getRetryLimit());
      
      contentPanel = buildContent();
      panel.add(contentPanel);
      // The default button is set here on the dialog's root pane and again after showPanel on the
      // root pane that then holds okButton.
      getRootPane().setDefaultButton(okButton);
      // Focus is requested on a later event-queue pass, once showPanel has displayed the dialog.
      SwingUtilities.invokeLater(this::focusCodeField);
      showPanel(panel);
      
      JRootPane rootPane = SwingUtilities.getRootPane(okButton);
      // In strict mode, if okButton is not inside a root pane, the second default-button call is
      // skipped.
      if (strict && rootPane == null)
         return;
      rootPane.setDefaultButton(okButton);
   }
   
   /**
    * Outside legacy mode, text that fails StringUtils.isValidText after AppLog.normalize leaves
    * the dialog open; otherwise cancelled is set to true and the code is stored in title. Legacy
    * mode disposes without storing anything.
    */
   private void submitCode() {
      boolean legacy = ObfuscationFlags.isLegacyMode();
      String code = AppLog.normalize(this.codeField.getText());
      if (!legacy) {
         if (!StringUtils.isValidText(code))
            return;
         cancelled = true;
         title = code;
      } 
      dispose();
   }
   
   /**
    * Sets cancelled and persist to true and readOnly to false before disposing; reached through
    * the help-text link and callFinish.
    */
   private void finish() {
      cancelled = true;
      persist = true;
      readOnly = false;
      dispose();
   }
   
   protected JPanel createButtonPanel() {
      JPanel result = new JPanel(new BorderLayout());
      result.setOpaque(false);
      // The text pane's links call onRequestPressed, which opens help.
      result.add(createTextPane(this::onRequestPressed), BorderLayout.EAST);
      return result;
   }
   
   private JPanel buildContent() {
      Font font = ApplicationContext.getInstance().getFont(getDefaultFont(), ArgumentProcessor.getFontName());
      JPanel main = new JPanel();
      main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
      main.setBackground(UIManager.getColor("LoginAuthenticationScreen.background"));
      JPanel center = new JPanel(new BorderLayout());
      center.setOpaque(false);
      JPanel inputPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
      inputPanel.setOpaque(false);
      codeField.setEnabled(true);
      codeField.setFont(font);
      codeField.setBackground(Color.white);
      codeField.setForeground(Color.gray);
      // Keeps the preferred width but makes the field twice the font's line height tall.
      codeField.setPreferredSize(new Dimension(codeField.getPreferredSize().width, getFontMetrics(font).getHeight() * 2));
      ComponentFactory.putProtectedValue(codeField, "JTS_COMPONENT_FONT_PROTECTED", Boolean.valueOf(true));
      inputPanel.add(UiComponents.createPaddingSpacer(), BorderLayout.WEST);
      inputPanel.add(codeField, BorderLayout.CENTER);
      okButton = createButton(okAction, font);
      inputPanel.add(okButton, BorderLayout.EAST);
      JPanel container = new JPanel(new BorderLayout());
      container.add(inputPanel, BorderLayout.CENTER);
      container.setOpaque(false);
      JPanel messagePanel = new JPanel();
      messagePanel.setOpaque(false);
      messagePanel.setAlignmentX(Component.CENTER_ALIGNMENT);
      messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.Y_AXIS));
      JLabel locked = new JLabel(ErrorIcons.ERROR.getNamedIcon((int)(ICON_SIZE * SplashScreen.SCALE.getFactor())));
      locked.setAlignmentX(Component.CENTER_ALIGNMENT);
      messagePanel.add(locked);
      messagePanel.add(SpacingFactory.verticalStrut(3));
      messagePanel.add(container);
      // The label text comes from StringUtils.formatMessage, given the translated waiting note,
      // the %s token and getTitleKey().
      JPanel waitingLabel = ComponentFactory.wrapPanel(ComponentFactory.createLabel(StringUtils.formatMessage(
         TagKeys.WAITING_NOTE_HTML.getTranslated(), "%s", getTitleKey()), 
         font, UIManager.getColor("LoginAuthenticationSMSInstruction.foreground")));
      messagePanel.add(waitingLabel);
      messagePanel.add(SpacingFactory.verticalStrutFor(ModernLoginUIConstants.Size.M));
      JPanel htmlPanel = createHtmlPanel();
      messagePanel.add(htmlPanel);
      messagePanel.add(SpacingFactory.verticalStrutFor(ModernLoginUIConstants.Size.M));
      center.add(messagePanel);
      // In the vertical box the button panel sits above the center content.
      JPanel buttonPanel = createButtonPanel();
      main.add(buttonPanel);
      main.add(center);
      return main;
   }
   
   private JPanel createHtmlPanel() {
      // Links in the help text call onOkPressed, which runs finish rather than submitting a code.
      JTextPane textPane = HtmlPaneFactory.getInstance().createLinkPane(TagKeys.SECURITY_CODE_HELP_HTML.getTranslated(), this::onOkPressed);
      LookAndFeelStyler.apply(textPane);
      textPane.setOpaque(false);
      ReadOnlyLaunchUtils.applyReadOnlyFontLight(textPane, textPane.getFont());
      JPanel result = new JPanel();
      result.setOpaque(false);
      result.add(textPane);
      return result;
   }
   
   private void onOkPressed(ActionEvent event) {
      finish();
   }
   
   private void onRequestPressed(ActionEvent event) {
      showHelp();
   }
   
   private void focusCodeField() {
      codeField.requestFocus();
   }
   
   static void callSubmitCode(SecurityCodeDialog instance) {
      instance.submitCode();
   }
   
   static void callFinish(SecurityCodeDialog instance) {
      instance.finish();
   }
   
}
