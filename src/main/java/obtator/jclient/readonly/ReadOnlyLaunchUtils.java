/*
 * Builds the Swing pieces that offer a read-only launch on a login panel and finishes a read-only
 * login over the authentication channel. addReadOnlyPanel picks one of two layouts from the
 * AuthConfig3 flags and the window type, then wraps the result under a separator.
 * completeReadOnlyLogin swaps in the read-only token, calls channel.finish() and reports a finish
 * message. canLoginReadOnly decides whether that path is open. A static clients array, null after
 * class load, switches many branches here and in ReadOnlyLaunchController and ReadOnlyNotifier.
 * Class load also fills 512 random bytes.
 */
package obtator.jclient.readonly;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Window;
import java.security.SecureRandom;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

import obtator.ArgumentProcessor;
import obtator.jauthentication.AuthChannel;
import obtator.jauthentication.AuthClient;
import obtator.jauthentication.AuthConfig3;
import obtator.jauthentication.AuthFinishMessage;
import obtator.jauthentication.AuthListener;
import obtator.jauthentication.AuthenticationProtocol;
import obtator.jauthentication.DialogUtil;
import obtator.jclient.ApplicationContext;
import obtator.jclient.HtmlInfoPanel;
import obtator.jclient.SplashScreen;
import obtator.jtscomponents.plaf.modern.ModernUIUtils;
import obtator.jutils.StringUtils;
import obtator.ji18n.Translations;
import obtator.trader.action.TaggedTraderAction;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.UiComponents;
import obtator.trader.common.tag.TagKeys;

public class ReadOnlyLaunchUtils
{
  public static final int STAGE_ONE_CODE = 1999;
  public final static int STAGE_TWO_CODE = 2099;
  public final static int STAGE_THREE_CODE = 2199;
  /**
   * Filled once at class load by generateRandomBytes.
   */
  public static final byte[] randomKey = generateRandomBytes();

  private static StringUtils[] clients;
  static {
    // Starts every getClients() check on its null branch until setClients is called with an array.
    setClients(null);
  }

  public static boolean addReadOnlyPanel(AuthConfig3 authConfig, JPanel loginPanel, Window window, Runnable readOnlyCallback, Border infoBorder)
  {
    TaggedTraderAction action = createReadOnlyButton(readOnlyCallback);
    StringUtils[] clients = getClients();
    JPanel messagePanel = new JPanel();
    // With skipVerify, a vertical BoxLayout stacks the message above the buttons.
    // createReadOnlyMessagePane later resets this to BorderLayout when it runs.
    messagePanel.setLayout(authConfig.isSkipVerify() ? new BoxLayout(messagePanel, BoxLayout.Y_AXIS) : new BorderLayout());

    JPanel controlButtonsPanel = new JPanel();
    JButton actionButton = action.createButton();
    JTextComponent messagePane = null;
    boolean skipVerify = authConfig.isSkipVerify();
    // Waiting-note layout: no clients, skipVerify on, and the window is not a SplashScreen.
    if (clients == null && skipVerify && !(window instanceof SplashScreen)) {
      messagePane = ComponentFactory.createTextArea(TagKeys.WAITING_NOTE, 30);
      actionButton.setToolTipText(TagKeys.ENTER_READ_ONLY_INFO.getTranslated());
      JButton cancelButton = DialogUtil.defaultAction.createButton();
      JButton plainCancelButton = DialogUtil.plainAction.createButton();

      // Buttons are added in order: cancel, the read-only button when retry is allowed, then plain
      // cancel. Their position follows add order under the panel's default FlowLayout.
      controlButtonsPanel.add(cancelButton, "West");
      if (authConfig.isAllowRetry()) {
        controlButtonsPanel.add(actionButton, "Center");
        styleButtons(actionButton, cancelButton);
      }
      controlButtonsPanel.add(plainCancelButton, "East");

      messagePanel.add(controlButtonsPanel, "Center");
      controlButtonsPanel.setOpaque(false);
      messagePanel.setOpaque(false);
    } else if (clients == null ? authConfig.isAllowRetry() : skipVerify) {
      messagePane = createReadOnlyMessagePane(infoBorder, messagePanel, actionButton, readOnlyCallback);
    }
    if(messagePane != null) {
      // Index 0 puts the text ahead of any buttons already in the panel.
      if(authConfig.isSkipVerify()){
        messagePanel.add(messagePane, 0);
      }

      JPanel loginMessagePanel = new JPanel(new BorderLayout());
      loginMessagePanel.add(new JSeparator(SwingConstants.HORIZONTAL), "North");
      loginMessagePanel.add(messagePanel, "South");
      loginMessagePanel.setOpaque(false);
      JPanel wrapper = ComponentFactory.createBorderPanelWithOpacity(loginMessagePanel, "South", true);
      // Bottom alignment for a BoxLayout parent. The method returns true only when a message pane
      // was built.
      wrapper.setAlignmentY(1.0F);

      loginPanel.add(wrapper);
      return true;
    }
    if(clients != null)
      StringUtils.check(new int[5]);
    return false;
  }

  /**
   * Sizes the first button, then binds the second button's height to it.
   */
  private static void styleButtons(JButton button, JButton button1) {
    ModernUIUtils.updatePreferredSize(button);
    UiComponents.bindHeight(button1, button);
  }

  public static void applyReadOnlyFont(JComponent component, Font defaultFont){
    // The font is scaled by ArgumentProcessor.getFontScale(). protectFont is called before the
    // font is applied, in this method and in the light variant that applies a plain font.
    Font readOnlyFont = ApplicationContext.getInstance().scaleFont(defaultFont, ArgumentProcessor.getFontScale());

    UiComponents.protectFont(component);
    ApplicationContext.getInstance().applyFont(component, readOnlyFont);
  }

  public static void applyReadOnlyFontLight(JComponent component, Font defaultFont){ Font readOnlyFont = ApplicationContext.getInstance().scaleFont(defaultFont, ArgumentProcessor.getFontScale());

    UiComponents.protectFont(component);
    ApplicationContext.getInstance().applyPlainFont(component, readOnlyFont);
  }

  private static TaggedTraderAction createReadOnlyButton(Runnable callback)
  {
    return new ReadOnlyAction(TagKeys.ENTER_READ_ONLY.getTranslated(), callback);
  }
  /**
   * The button passed in is replaced by a new text-only styled button built from the same
   * callback, so the caller's button is not shown in this layout.
   */
  private static JTextPane createReadOnlyMessagePane(Border panelBorder, JPanel messagePanel, JButton readOnlyButton, Runnable readOnlyCallback)
  {
    JTextPane infoPane = ComponentFactory.createTextPane(TagKeys.MODERN_ENTER_READ_ONLY_TEXT_HTML);
    messagePanel.setBorder(panelBorder);

    Font font = messagePanel.getFont();
    applyReadOnlyFont(infoPane, font);
    messagePanel.setOpaque(false);

    messagePanel.setLayout(new BorderLayout());
    messagePanel.add(infoPane, "Center");

    Font readOnlyFont = ApplicationContext.getInstance().scaleFont(font, ArgumentProcessor.getFontScale());

    readOnlyButton = createReadOnlyButton(readOnlyCallback).createStyledButton(ApplicationContext.getInstance().toButtonFont(readOnlyFont), ModernUIUtils.ButtonStyle.TEXT_ONLY);
    readOnlyButton.setIcon((Icon)UIManager.get("ModernreadonlyIcon"));
    readOnlyButton.setForeground(UIManager.getColor("ModernreadOnlyTextArea.foreground"));
    infoPane.setForeground(UIManager.getColor("ModernreadOnlyTextArea.foreground"));
    ApplicationContext.getInstance().styleButton(readOnlyButton);

    // Passing the same button twice sizes it and then binds its height to itself.
    styleButtons(readOnlyButton, readOnlyButton);
    UiComponents.protectFont(messagePanel);
    messagePanel.add(ComponentFactory.createButtonPanel(readOnlyButton), "East");

    return infoPane;
  }

  public static void completeReadOnlyLogin(AuthClient authClient, AuthenticationProtocol authProtocol, AuthListener listener, AuthChannel channel, int oldestSupportedVersion)
  {
    StringUtils[] clients = getClients();
    // Returns only when clients and authClient are both null.
    if (clients == null && authClient == null)
    {
      return;
    }
    // The token is swapped first so that the finish message below is built from the read-only
    // token.
    authClient.getReadOnlyClient().startReadOnlyLogin(authProtocol);
    // The finish carries the session token, now in its read-only form, for the server to check.
    obtator.jauthentication.LoginState token = authProtocol.getSessionToken();
    AuthFinishMessage finishMessage = new AuthFinishMessage(6, token == null ? null : token.getToken().toString(16));

    // The channel is finished before the listener hears about the finished login.
    channel.finish();

    listener.onAuthFinished(oldestSupportedVersion, finishMessage);
  }

  public static boolean canLoginReadOnly(AuthClient client)
  {
    StringUtils[] clients = getClients();
    if (clients == null && client == null) {
      return false;
    }
    // With no clients, test mode also refuses a read-only login.
    boolean effective = client.getReadOnlyClient().isReadOnlyEffective();
    if (clients != null) {
      return effective;
    }
    return effective && !obtator.jclient.login.UserCredentials.isTestMode();
  }

  private static byte[] generateRandomBytes()
  {
    SecureRandom rand = null;
    try
    {
      // Tries the SUN SHA1PRNG first, then the default SecureRandom, and finally java.util.Random
      // if both fail. Failures are swallowed.
      rand = SecureRandom.getInstance("SHA1PRNG", "SUN");
    } catch (Exception e) {
    }
    if (rand == null) {
      try {
        rand = new SecureRandom();
      } catch (Exception e) {
      }
    }
    byte[] result = new byte[512];
    if (rand != null) {
      rand.nextBytes(result);
    } else {
      Random random = new Random();
      random.nextBytes(result);
    }
    return result;
  }

  public static void addSecondFactorPrompt(JPanel loginPanel){
    String appNameKey = TagKeys.MOBILE_APP.getTranslated();
    // The translated app name fills the placeholder in this translation.
    String translation = Translations.translate("DSA_ad_second_factor_auth_with_app_name");
    String notificationText = StringUtils.format(translation, new String[] { appNameKey });

    getClients();

    loginPanel.add(Box.createVerticalStrut(10));
    loginPanel.add(ComponentFactory.createBorderPanel(new HtmlInfoPanel(notificationText, BorderFactory.createEmptyBorder(0, 0, 0, 0), new JSeparator(SwingConstants.HORIZONTAL)), "West"));
    // When StringUtils.getShared() is non-null, clients becomes a 3-element array of nulls, which
    // switches every getClients()==null branch to its other side.
    if (StringUtils.getShared() != null)
      setClients(new StringUtils[3]);
  }

  public static void setClients(StringUtils[] clients){   ReadOnlyLaunchUtils.clients = clients;
  }

  public static StringUtils[] getClients()
  {
    return clients;  }

}
