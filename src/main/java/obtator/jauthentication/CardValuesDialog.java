/*
 * Dialog that shows a card image and collects the card values the user types, on top of
 * AuthenticationDialog. buildLayout assembles the panels once during construction, submit stores
 * the trimmed text in title before closing, and setImage can swap the picture later. The static
 * call methods let other classes in the package run the private submit and updateSubmitState.
 */
package obtator.jauthentication;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;
import obtator.jutils.inputmethod.FieldStateListener;
import obtator.jutils.inputmethod.IndicatorListener;
import obtator.jclient.readonly.ReadOnlyLaunchUtils;
import obtator.jsetting.IniFile;
import obtator.trader.action.TaggedTraderAction;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.UiComponents;
import obtator.trader.common.url.LinkTarget;
import obtator.trader.common.document.LauncherTextField;
import obtator.trader.common.tag.TagKeys;
import obtator.trader.common.tag.TagLabel;
import obtator.ji18n.Translations;

public class CardValuesDialog extends AuthenticationDialog {

   private final JTextField cardValuesField = FieldStateListener.indicatorFactory.decorate(LauncherTextField.createWithoutHint(100, 10, false));
   private ImagePanel imagePanel;
   
   private final TaggedTraderAction submitAction = new DialogAction(this, Translations.translate("Submit"));
   
   @Override
   protected LinkTarget getHelpLink() {
      return LinkTarget.CARD_VALUES;
   }
   
   /**
    * The parent must be a Dialog or a Frame; any other Window fails the Frame cast with
    * ClassCastException.
    */
   public static CardValuesDialog create(Window parent, AuthConfig3 parameters) {
      CardValuesDialog result = null;
      if (parent instanceof Dialog)
         result = new CardValuesDialog((Dialog)parent, parameters);
      else
         result = new CardValuesDialog((Frame)parent, parameters);
      return result;
   }
   
   private CardValuesDialog(Dialog parent, AuthConfig3 parameters) {
      // The passcode-card title tag is set on the parameters before they reach the superclass
      // constructor.
      super(parent, parameters.setTag(TagKeys.PASSCODE_CARD_TITLE));
      buildLayout(parameters.getImage());
   }
   
   private CardValuesDialog(Frame parent, AuthConfig3 parameters) {
      super(parent, parameters.setTag(TagKeys.PASSCODE_CARD_TITLE));
      buildLayout(parameters.getImage());
   }
   
   private void buildLayout(BufferedImage image) {
      JPanel contentPanel = createPanel();
      UiComponents.setFixedWidth(cardValuesField);
      cardValuesField.addKeyListener(new EnterKeyListener(this));
      
      boolean strict = ObfuscationFlags.isStrictMode();
      
      cardValuesField.getDocument().addDocumentListener(new DocumentChangeListener(this));
      JTextArea messageLabel = ComponentFactory.createTextArea(TagKeys.PASSCODE_TEXT, 40);
      messageLabel.setBorder(createBorder(0, 5, 0, 5));
      imagePanel = new ImagePanel(this, image);
      JPanel scratchPanel = UiComponents.createHorizontalPanelWith(new Component[] {new TagLabel("Card_Values"), UiComponents.createPaddingSpacer(), cardValuesField});
      JPanel selectPanel = UiComponents.createHorizontalPanelWith(new Component[] {new TagLabel("Index_Numbers")});
      JPanel buttonPanel = UiComponents.createHorizontalPanelWith(new Component[] {submitAction.createDefaultButton(), UiComponents.createPaddingSpacer(), helpAction.createDefaultButton()});
      
      contentPanel.add(createSpacer(10));
      JPanel leftPanel = UiComponents.createHorizontalPanelWith(new Component[] {messageLabel});
      contentPanel.add(leftPanel);
      contentPanel.add(selectPanel);
      contentPanel.add(createSpacer(10));
      contentPanel.add(imagePanel);
      
      // Outside strict mode panel is contentPanel itself, so scratchPanel and the HTML pane are
      // added straight to it with BorderLayout constraints; in strict mode isAllowed chooses
      // between a separate BorderLayout panel holding both and adding scratchPanel alone.
      JPanel panel = contentPanel;
      boolean addLinkPanel = true;
      if (strict) {
         contentPanel.add(createSpacer(10));
         addLinkPanel = isAllowed();
         if (addLinkPanel)
            panel = new JPanel(new BorderLayout(0, 10));
         else
            contentPanel.add(scratchPanel);
      }
      if (addLinkPanel) {
         JPanel centerPanel = UiComponents.createFlowPanel(scratchPanel, 0, 0, 1);
         panel.add(centerPanel, BorderLayout.CENTER);
         JPanel southPanel = UiComponents.createFlowPanel(createHtmlPane(), 0, 0, 1);
         panel.add(southPanel, BorderLayout.SOUTH);
         panel.setOpaque(false);
         centerPanel.setOpaque(false);
         southPanel.setOpaque(false);
         contentPanel.add(panel);
      }
      
      JLabel label = IndicatorListener.createFieldLabel(cardValuesField, false);
      label.setBorder(createBorder(5, 0, 5, 0));
      contentPanel.add(createSpacer(10));
      contentPanel.add(label);
      contentPanel.add(createSpacer(10));
      contentPanel.add(buttonPanel);
      // Strict mode with a read-only form adds the second-factor prompt, refreshes and applies the
      // client state, and leaves out the bottom spacer; strict mode otherwise adds it only when
      // retry is allowed; outside strict mode it is added only for a read-only form.
      boolean readOnly = formModel.isReadOnly();
      if (strict) {
         if (readOnly) {
            ReadOnlyLaunchUtils.addSecondFactorPrompt(contentPanel);
            obtator.jclient.DocumentChangeListener state = StringUtils.current().getClientState();
            state.refresh();
            IniFile.applyDocumentChange(state);
            readOnly = false;
         } else {
            readOnly = formModel.isAllowRetry();
         }
      }
      if (readOnly)
         contentPanel.add(createSpacer(15));
      
      messageLabel.setOpaque(false);
      leftPanel.setOpaque(false);
      imagePanel.setOpaque(false);
      label.setOpaque(false);
      scratchPanel.setOpaque(false);
      selectPanel.setOpaque(false);
      buttonPanel.setOpaque(false);
      // Sets the Submit button's starting state from the initial field text before the panel is
      // shown.
      updateSubmitState();
      showPanel(contentPanel);
   }
   
   /**
    * Outside legacy mode invalid text leaves the dialog open, while valid text sets cancelled to
    * true, stores the trimmed text in title and hides the dialog. Legacy mode disposes without
    * storing anything.
    */
   private void submit() {
      boolean legacy = ObfuscationFlags.isLegacyMode();
      String fieldText = cardValuesField.getText().trim();
      if (!legacy) {
         if (!StringUtils.isValidText(fieldText))
            return;
         cancelled = true;
         title = fieldText;
         setVisible(false);
      }
      dispose();
   }
   
   /**
    * invalidate marks the layout stale so the new image size is used on the next validation.
    */
   public void setImage(BufferedImage image) {
      imagePanel.setImage(image);
      invalidate();
   }
   
   private void updateSubmitState() {
      String text = cardValuesField.getText().trim();
      // Because the text is trimmed first, input of only spaces is judged the same as an empty
      // field.
      submitAction.setEnabled(AppLog.isValidInput(text));
   }
   
   /**
    * Static entry points that let other classes in the package run the private submit and
    * updateSubmitState.
    */
   static void callSubmit(CardValuesDialog instance) {
      instance.submit();
   }
   
   static void callUpdateSubmitState(CardValuesDialog instance) {
      instance.updateSubmitState();
   }
   
}
