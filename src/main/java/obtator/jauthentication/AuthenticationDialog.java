/*
 * Base for modal authentication dialogs. A subclass builds its content with createPanel, which
 * derives scaleFactor from the nearest themed ancestor's font. It then calls showPanel, which adds
 * the info and read-only sections, applies scaled borders, packs and shows. The outcome is kept in
 * the cancelled, readOnly, closing, exitCode and persist fields, which createResult reads. When
 * the dialog is embedded in a splash screen, setVisible goes through LoginDialogsManager instead
 * of opening a window. In that case dispose completes the result future, and awaitResult blocks
 * until it does.
 */
package obtator.jauthentication;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.RootPaneContainer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import obtator.ArgumentProcessor;
import obtator.autoupdate.InstallerType;
import obtator.feature.welcome.AdCacheProvider;
import obtator.ji18n.Translations;
import obtator.jclient.ApplicationContext;
import obtator.jclient.LoginDialogsManager;
import obtator.jclient.SplashScreen;
import obtator.jclient.ThemedContainer;
import obtator.jclient.readonly.ReadOnlyLaunchUtils;
import obtator.jsetting.AppSettings;
import obtator.jtscomponents.PanelOptions;
import obtator.jtscomponents.html.HtmlPaneFactory;
import obtator.jtscomponents.plaf.LookAndFeelStyler;
import obtator.jtscomponents.plaf.modern.ModernFonts;
import obtator.jtscomponents.plaf.ThemeManager;
import obtator.jtscomponents.plaf.modern.ModernUIUtils.ButtonStyle;
import obtator.jutils.AppLog;
import obtator.jutils.ClosableDialog;
import obtator.jutils.StringUtils;
import obtator.trader.action.TaggedTraderAction;
import obtator.trader.common.Displayable;
import obtator.trader.common.UiComponents;
import obtator.trader.common.tag.TagKeys;
import obtator.trader.common.url.LinkTarget;

@SuppressWarnings("serial")
abstract class AuthenticationDialog extends JDialog implements ClosableDialog, Displayable {
   private static final int DEFAULT_WIDTH = 100;
   /**
    * Stays 1.0 until createPanel derives it; scale multiplies by it and truncates toward zero.
    */
   protected float scaleFactor = 1.0F;
   private static final int POPUP_OFFSET_Y = -150;
   protected final AuthConfig3 formModel;
   protected String title;
   protected boolean disposed;
   protected boolean cancelled;
   protected boolean closing;
   protected boolean persist;
   protected boolean readOnly;
   private Integer exitCode;
   /**
    * In the shown code, only the embedded branch of dispose completes this future.
    */
   protected CompletableFuture<AuthResult> result = new CompletableFuture<>();
   protected final TaggedTraderAction helpAction = new DialogHelpAction(this, Translations.translate("Help"));
   /**
    * Passed to the info section and the HTML pane, so their actions abort the dialog with exit
    * code 2099.
    */
   private final ActionListener actionListener = this::onAbort;
   protected Window owner;

   /**
    * Links open over the dialog shown by LoginDialogsManager when one is visible, otherwise over
    * this dialog.
    */
   public Window getActiveWindow() {
      return LoginDialogsManager.isDialogVisible() ? LoginDialogsManager.getDialog() : this;
   }

   /**
    * The base returns false, so isEmbedded stays false unless a subclass overrides this.
    */
   protected boolean isDialogEnabled() {
      return false;
   }

   /**
    * When the flag is off, the dialog is embedded only if isDialogEnabled is true and the owner is
    * a SplashScreen.
    */
   protected final boolean isEmbedded() {
      var enabled = ObfuscationFlags.isEnabled();
      boolean embedded = this.isDialogEnabled();
      if (!enabled) {
         if (!embedded) {
            return false;
         }

         embedded = this.owner instanceof SplashScreen;
      }

      return embedded;
   }

   protected String getTitleKey() {
      return this.isWhiteLabel() ? TagKeys.WHITE_LABEL_BRAND.getText() : TagKeys.BRAND_NAME.getText();
   }

   protected boolean isWhiteLabel() {
      return InstallerType.getInstance().isInstall4jWhiteLabeled();
   }

   @Override
   public void destroy() {
      super.dispose();
   }

   /**
    * With scaleFactor 1.25, scale(10) gives 12.5, truncated to 12, and scale(5) gives 6.
    */
   protected int scale(int value) {
      return (int) ((float) value * this.scaleFactor);
   }

   public AuthResult createResult() {
      // The cancelled field is set when the dialog is answered, so an answered dialog gives a
      // result that is not canceled. exitCode stays null unless the dialog was aborted.
      return new AuthResult(this.title, !this.cancelled, this.readOnly, this.closing, this.exitCode, this.persist);
   }

   protected boolean isAllowed() {
      return this.formModel.isAutoSubmit();
   }

   @Override
   public void setForceClosed(boolean closing) {
      this.closing = closing;
   }

   protected abstract LinkTarget getHelpLink();

   /**
    * Falls back in order: the dialog's own font, then the look-and-feel's Label.font, then a plain
    * font from ModernFonts' family and size.
    */
   protected Font getDefaultFont() {
      var enabled = ObfuscationFlags.isEnabled();
      Font font = this.getFont();
      if (!enabled && font == null) {
         font = UIManager.getFont("Label.font");
      }

      if (!enabled && font == null) {
         font = new Font(ModernFonts.getFontFamily(), Font.PLAIN, ModernFonts.getFontSize());
      }

      return font;
   }

   /**
    * With no theme manager in ApplicationContext, the constructor returns before any theme is
    * applied.
    */
   protected AuthenticationDialog(Dialog owner, AuthConfig3 formModel) {
      super(owner, formModel.getTag().getTranslated(), true);
      var enabled = ObfuscationFlags.isEnabled();
      this.owner = owner;
      this.formModel = formModel;
      ThemeManager themeManager = ApplicationContext.getThemeManager();
      if (!enabled) {
         if (themeManager == null) {
            return;
         }

         themeManager = ApplicationContext.getThemeManager();
      }

      themeManager.applyTo(this);
   }

   protected AuthenticationDialog(Frame owner, AuthConfig3 formModel) {
      super(owner, formModel.getTag().getTranslated(), true);
      var enabled = ObfuscationFlags.isEnabled();
      this.owner = owner;
      this.formModel = formModel;
      ThemeManager themeManager = ApplicationContext.getThemeManager();
      if (!enabled) {
         if (themeManager == null) {
            return;
         }

         themeManager = ApplicationContext.getThemeManager();
      }

      themeManager.applyTo(this);
   }

   protected void showHelp() {
      this.openLink(this.getHelpLink());
   }

   /**
    * Walks up the parent chain and returns the style font of the first ThemedContainer found, or
    * null when there is none.
    */
   private static Font findAncestorFont(Container parent) {
      var active = ObfuscationFlags.isActive();
      Container c = parent;

      while (c != null) {
         if (!active) {
            break;
         }

         if (c instanceof ThemedContainer) {
            return ((ThemedContainer) c).getStyle().getFont();
         }

         c = c.getParent();
      }

      return null;
   }

   /**
    * scaleFactor is the ancestor font size divided by the panel's own size: an ancestor at 15 and
    * a panel at 12 give 1.25. A size of zero or less returns the panel unscaled, and scaleFactor
    * stays 1.0.
    */
   protected JPanel createPanel() {
      var active = ObfuscationFlags.isActive();
      JPanel panel = UiComponents.createVerticalPanel();
      Font font = findAncestorFont(this.getParent());
      int fontSize;
      if (active) {
         fontSize = font != null ? font.getSize() : ArgumentProcessor.getDefaultSize();
      } else {
         fontSize = font.getSize();
      }

      if (active) {
         if (fontSize <= 0) {
            return panel;
         }

         this.scaleFactor = fontSize / panel.getFont().getSize2D();
      }

      ArgumentProcessor.applyFontSize(panel, fontSize);
      return panel;
   }

   /**
    * The sections and borders are added before pack so the packed size includes them. For a
    * non-embedded modal dialog, the final setVisible(true) blocks the caller until the dialog is
    * hidden.
    */
   protected void showPanel(JPanel panel) {
      DialogUtil.addInfoSection(panel, this.formModel, this.actionListener, this.createBorder(10, 0, 10, 0));
      this.bindReadonlyForm(panel);
      panel.setBorder(this.createBorder(5, 10, 5, 10));
      this.setContentPane(panel);
      this.getContentPane().setBackground(UIManager.getColor("LoginAuthenticationScreen.background"));
      // Closing the window goes through dispose.
      this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      UiComponents.installEscapeKey((RootPaneContainer) this);
      this.pack();
      StringUtils.runLater(new FrameActivator(this));
      this.setVisible(true);
   }

   private void moveWindow(Window window, int offset) {
      if (ObfuscationFlags.isEnabled() || window != null) {
         Point location = window.getLocation();
         location.y += offset;
         window.setLocation(location);
      }
   }

   protected void openLink(LinkTarget linkTarget) {
      linkTarget.open(this.getActiveWindow());
   }

   /**
    * Each inset is scaled separately, so at 1.25 a 10-pixel inset becomes 12.
    */
   protected Border createBorder(int top, int left, int bottom, int right) {
      return BorderFactory.createEmptyBorder(this.scale(top), this.scale(left), this.scale(bottom), this.scale(right));
   }

   protected Component createSpacer(int height) {
      return Box.createVerticalStrut(this.scale(height));
   }

   /**
    * Once the dialog has been disposed, show is ignored, so it is never reopened.
    */
   @Override
   public void show() {
      if (!ObfuscationFlags.isEnabled() && this.disposed) {
         return;
      }

      super.show();
   }

   /**
    * On the embedded path, the disposed check makes a second call return at once. Before releasing
    * the window, the dialog is hidden, the welcome view is shown again if that setting is on, and
    * the result is completed. Callers must therefore set the outcome fields before calling
    * dispose, as cancel, onReadOnly and onAbort do.
    */
   @Override
   public void dispose() {
      var active = ObfuscationFlags.isActive();
      if (active) {
         if (this.isEmbedded()) {
            if (this.disposed) {
               return;
            }

            this.setVisible(false);
            if (AdCacheProvider.getInstance() != null) {
               boolean welcomeEnabled = AppSettings.getInstance().getWelcome().isEnabled();
               if (welcomeEnabled) {
                  AdCacheProvider.getInstance().setVisible(true);
               }

               // Completing the future releases any thread blocked in awaitResult.
               this.result.complete(this.createResult());
            } else {
               this.result.complete(this.createResult());
            }

            super.dispose();
            this.disposed = true;
            return;
         }

         this.setVisible(false);
         super.dispose();
      }

      this.disposed = true;
   }

   protected void cancel() {
      this.cancelled = true;
      // Both flags are set before dispose so the result built there reports a forced cancel.
      this.closing = true;
      this.dispose();
   }

   protected void bindReadonlyForm(JPanel panel) {
      ReadOnlyLaunchUtils.addReadOnlyPanel(this.formModel, panel, this.owner, this::onReadOnly, this.createBorder(10, 0, 10, 0));
   }

   protected JComponent createHtmlPane() {
      JTextPane htmlPane = HtmlPaneFactory.getInstance().createPane(HtmlPaneFactory.wrap(StringUtils.normalize(TagKeys.CHANGE_DEVICE.getTranslated())), this.actionListener);
      htmlPane.setOpaque(false);
      LookAndFeelStyler.style(htmlPane);
      return htmlPane;
   }

   /**
    * An embedded dialog is not shown as its own window. LoginDialogsManager displays it without
    * its own close control, and its close action goes through onClose to dispose.
    */
   @Override
   public void setVisible(boolean visible) {
      var enabled = ObfuscationFlags.isEnabled();
      if (!enabled && this.isEmbedded()) {
         PanelOptions options = new PanelOptions();
         options.setVisible(visible);
         options.setCanBeClose(false);
         options.setCloseOperation(0);
         options.setCloseAction(this::onClose);
         LoginDialogsManager.showDialog(this, options);
         return;
      }

      super.setVisible(visible);
   }

   /**
    * For an embedded dialog, this blocks the calling thread until dispose completes the future; an
    * interrupt or failure is only logged. A non-embedded dialog gets the future back at once,
    * possibly not yet complete.
    */
   public CompletableFuture<AuthResult> awaitResult() {
      var enabled = ObfuscationFlags.isEnabled();
      if (!enabled && this.isEmbedded()) {
         try {
            this.result.get();
         } catch (InterruptedException | ExecutionException e) {
            AppLog.warn("Error on input wait: " + e);
         }
      }

      return this.result;
   }

   protected JTextPane createTextPane(ActionListener actionListener) {
      JTextPane linkPane = HtmlPaneFactory.getInstance().createStyledPane(TagKeys.NEED_HELP.getTranslated(), this.getDefaultFont(), actionListener);
      linkPane.setOpaque(false);
      StyleSheet styleSheet = new StyleSheet();
      // Shows the help link at 80% size, without underline, in gray.
      String rule = "a { " + "font-size: 0.80em; " + "text-decoration: none; " + "color : " + LookAndFeelStyler.toHex(Color.GRAY) + "; " + "}";
      styleSheet.addRule(rule);
      ((HTMLDocument) linkPane.getDocument()).getStyleSheet().addStyleSheet(styleSheet);
      linkPane.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 5));
      return linkPane;
   }

   protected JButton createButton(TaggedTraderAction buttonAction, Font font) {
      JButton button = buttonAction.createStyledButton(font, ButtonStyle.DEFAULT);
      button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      button.setText("->");
      button.setBackground(UIManager.getColor("LoginButtonlive.background"));
      button.setForeground(Color.WHITE);
      // The label is a bold copy of the given font at the same size.
      button.setFont(new Font(font.getFontName(), Font.BOLD, font.getSize()));
      button.setAlignmentY(0.5F);
      return button;
   }

   private void onClose() {
      this.dispose();
   }

   private void onCancel() {
      this.cancel();
   }

   private void onReadOnly() {
      // Set before dispose so the completed result reports read-only mode.
      this.readOnly = true;
      this.dispose();
   }

   /**
    * Unlike cancel, this sets no closing flag; it records exit code 2099 and a cancel.
    */
   private void onAbort(ActionEvent e) {
      this.exitCode = 2099;
      this.cancelled = true;
      this.dispose();
   }

   /**
    * Gives other classes in the package access to the private moveWindow.
    */
   static void moveWindowOf(AuthenticationDialog dialog, Window actionWindow, int offset) {
      dialog.moveWindow(actionWindow, offset);
   }
}
