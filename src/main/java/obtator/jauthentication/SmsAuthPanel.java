/*
 * Builds the SMS verification screen as a vertical stack. The stack holds the dialog's button bar,
 * then a centered column with a logo, a heading formatted from getTitleKey(), a detailed
 * instruction, a link panel and spacing. A dialog that is not embedded also gets a bottom button
 * from the cancel action, and that button receives focus. Layout choices depend on the dialog's
 * embedded and white-label flags and on whether LoginDialogsManager has dialogs enabled. Every
 * component is created once, in the constructor.
 */
package obtator.jauthentication;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import obtator.ArgumentProcessor;
import obtator.jclient.ApplicationContext;
import obtator.jclient.LoginDialogsManager;
import obtator.jclient.ModernLoginUIConstants;
import obtator.jclient.SpacingFactory;
import obtator.jclient.SplashScreen;
import obtator.jtscomponents.plaf.modern.ModernUIUtils;
import obtator.jutils.StringUtils;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.ErrorIcons;
import obtator.trader.common.tag.TagKeys;

public class SmsAuthPanel extends JPanel {
    /**
     * Logo width passed to getNamedIcon: 240 when dialogs are disabled, otherwise 150. It is
     * computed once when the class loads, so later changes to the dialog setting do not affect it.
     */
    private static final int preferredWidth = !LoginDialogsManager.isDialogEnabled()?240:150;
    private SmsCodeDialog loginModel;

    public SmsAuthPanel(SmsCodeDialog loginModel) {
        this.loginModel = loginModel;
        this.buildLayout();
    }

    private void buildLayout() {
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        boolean production = ObfuscationFlags.isProduction();
        this.setBackground(UIManager.getColor("LoginAuthenticationScreen.background"));
        this.add(this.loginModel.createButtonBar(false));
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setOpaque(false);
        this.add(mainPanel);
        JPanel contentPanel = new JPanel();
        contentPanel.setOpaque(false);
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setAlignmentX(0.5F);

        // The white-label logo is used only when dialogs are disabled. The scaled logo uses
        // preferredWidth times the splash scale factor, truncated to an int; for example, 150 *
        // 1.5 gives 225.
        JLabel logoLabel = new JLabel(!LoginDialogsManager.isDialogEnabled()
                ? this.loginModel.isWhiteLabel()
                        ? ErrorIcons.LOGIN_WHITE_LABEL_TEXT.getNamedIcon(preferredWidth)
                        : ErrorIcons.LOGIN_TEXT.getNamedIcon(preferredWidth)
                : ErrorIcons.LOGIN_SCALED_TEXT.getNamedIcon((int) (preferredWidth * SplashScreen.SCALE.getFactor())));
        logoLabel.setAlignmentX(0.5F);
        contentPanel.add(logoLabel);
        // The large and small fonts are 4 points above and 2 points below the argument font size,
        // both derived from baseFont.
        Font baseFont = ApplicationContext.getInstance().fontFor(this.getFont(), ArgumentProcessor.getFontSize());
        Font largeFont = ApplicationContext.getInstance().fontFor(baseFont, ArgumentProcessor.getFontSize() + 4);
        Font smallFont = ApplicationContext.getInstance().fontFor(baseFont, ArgumentProcessor.getFontSize() - 2);
        // The spacer is created here but added after the instruction label. It uses size S when
        // embedded and XL otherwise.
        Component spacer = SpacingFactory.verticalStrutFor(this.loginModel.isEmbedded() ? ModernLoginUIConstants.Size.S : ModernLoginUIConstants.Size.XL);
        contentPanel.add(SpacingFactory.verticalStrut(3));
        String text = TagKeys.MODERN_SMS_DIALOG_PHONE_TEXT.format(this.loginModel.getTitleKey());
        Font textFont = largeFont;
        // When isProduction() is true, the heading is added first. The text and font are then
        // switched to the detailed instruction, using the small font when embedded and the base
        // font otherwise. The label below uses whatever text and font this step leaves.
        if (production) {
            contentPanel.add(ComponentFactory.createLabel(text, textFont, UIManager.getColor("LoginAuthenticationSMS.foreground")));
            contentPanel.add(SpacingFactory.verticalStrutFor(ModernLoginUIConstants.Size.L));
            text = StringUtils.format(TagKeys.SMS_DIALOG_PHONE_DETAILED_INFO.getTranslated(), "%s", this.loginModel.getTitleKey());
            if (this.loginModel.isEmbedded()) {
                textFont = smallFont;
            } else {
                textFont = baseFont;
            }
        }

        contentPanel.add(ComponentFactory.wrapPanel(ComponentFactory.createLabel(text, textFont, UIManager.getColor("LoginAuthenticationSMSInstruction.foreground"))));
        contentPanel.add(spacer);
        contentPanel.add(ComponentFactory.wrapPanel(this.loginModel.createLinkPanel()));
        contentPanel.add(SpacingFactory.verticalStrutFor(this.loginModel.isEmbedded() ? ModernLoginUIConstants.Size.S : ModernLoginUIConstants.Size.XL));
        mainPanel.add(contentPanel);
        SmsCodeDialog model = this.loginModel;
        if (production) {
            // the embedded variant has no button
            if (model.isEmbedded()) {
                return;
            }

            model = this.loginModel;
        }

        // The button comes from the cancel action, styled with the base font and the application
        // style.
        JButton portButton = model.cancelAction.createStyledButton(baseFont, ModernUIUtils.ButtonStyle.DEFAULT);
        portButton.setOpaque(false);
        ApplicationContext.getInstance().applyStyle(portButton);
        mainPanel.add(ComponentFactory.wrapPanel(portButton), "South");
        // Focus is requested later on the event thread, after the current construction work has
        // finished.
        SwingUtilities.invokeLater(() -> focusButton(portButton));
    }

    private static void focusButton(JButton button) {
        button.requestFocus();
    }
}
