package obtator.jclient;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

import obtator.ji18n.Translations;
import obtator.jutils.StringUtils;
import obtator.trader.common.url.LinkTarget;
import trader.common.LogoIcon;

/**
 * Top panel of the login window: the logo header, the content the subclass lays out, the help
 * links and the button row with the login button and the expand toggle.
 */
public abstract class LoginPanelBase extends JPanel {

    protected final DemoLoginForm context;
    protected JLabel logoLabel;
    protected JPanel demoFieldPanel;
    protected final Border defaultBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
    protected final Border activeBorder = BorderFactory.createLineBorder(UIManager.getColor("Label.foreground"), 2);
    /** Optional side panel and its collapsed stand-in, toggled by ViewResizeListener. */
    JPanel auxPanel = new JPanel();
    JPanel collapsedPanel;
    private JPanel header;
    private JPanel buttonRow;
    private JPanel helpRow;
    private JPanel extraRow;

    protected LoginPanelBase(DemoLoginForm ctx) {
        this.context = ctx;
        setOpaque(false);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        auxPanel.setOpaque(false);
        auxPanel.setVisible(false);
        createLogo();
        buildLayout();
    }

    protected abstract void createLogo();

    protected abstract int getHeightForMode();

    protected abstract int getPreferredHeight();

    /** Adds the header; subclasses add their content after it. */
    protected void buildLayout() {
        header = new JPanel(new FlowLayout(FlowLayout.CENTER));
        header.setOpaque(false);
        if (logoLabel != null) {
            header.add(logoLabel);
        }
        add(header);
    }

    protected JLabel createLogoLabel(LogoIcon icon) {
        return new JLabel(icon);
    }

    /** A label with the translation of the tag key. */
    protected JLabel createTagLabel(String key) {
        JLabel label = new JLabel(Translations.translate(key), SwingConstants.CENTER);
        label.setFont(getBaseFont().deriveFont(Font.BOLD, getBaseFont().getSize2D() + 4));
        label.setAlignmentX(Component.CENTER_ALIGNMENT);
        return label;
    }

    protected Font getBaseFont() {
        return UIManager.getFont("Label.font");
    }

    /** Centres the panel in a transparent full-width holder. */
    protected JPanel wrapPanel(JPanel panel) {
        JPanel holder = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        holder.setOpaque(false);
        holder.add(panel);
        return holder;
    }

    protected JPanel wrapComponent(JComponent component) {
        JPanel holder = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        holder.setOpaque(false);
        holder.add(component);
        return holder;
    }

    /** The user name component above the password component, centred: a banner there takes the row's width. */
    protected JComponent createFieldRow(JComponent left, JComponent right) {
        JPanel row = new JPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.Y_AXIS));
        row.setOpaque(false);
        left.setAlignmentX(CENTER_ALIGNMENT);
        right.setAlignmentX(CENTER_ALIGNMENT);
        row.add(left);
        row.add(right);
        return row;
    }

    /** The caps lock warning beside the password. */
    JLabel getCapsLockWarning() {
        return (JLabel) context.getPasswordAccessory();
    }

    protected JComponent getHeaderComponent() {
        return header;
    }

    protected JComponent getFooterComponent() {
        return getButtonRow();
    }

    /** The login button, the on-screen keyboard toggle and the expand/collapse toggle, above the keyboard. */
    protected JPanel getButtonRow() {
        if (buttonRow == null) {
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
            buttons.setOpaque(false);
            buttons.add(context.getLoginButton());
            JButton keyboard = new JButton(Translations.translate("Keyboard"));
            keyboard.setFocusable(false);
            keyboard.addActionListener(new ViewResizeListener((LoginPanel) this));
            buttons.add(keyboard);
            JButton toggle = new JButton(Translations.translate("More_Options"));
            toggle.addActionListener(new ViewToggleListener((LoginPanel) this));
            buttons.add(toggle);
            auxPanel.add(new KeyboardPanel());
            buttonRow = new JPanel();
            buttonRow.setOpaque(false);
            buttonRow.setLayout(new BoxLayout(buttonRow, BoxLayout.Y_AXIS));
            buttonRow.add(buttons);
            buttonRow.add(auxPanel);
        }
        return buttonRow;
    }

    protected JPanel getHelpRow() {
        if (helpRow == null) {
            helpRow = new JPanel(new FlowLayout(FlowLayout.CENTER));
            helpRow.setOpaque(false);
            JButton forgot = new JButton(Translations.translate("Forgot_Password"));
            forgot.setBorderPainted(false);
            forgot.setContentAreaFilled(false);
            forgot.addActionListener(e -> LinkTarget.CHANGE_PASSWORD.open(this));
            helpRow.add(forgot);
        }
        return helpRow;
    }

    /** A row for the window's secondary action. */
    protected JPanel getExtraRow() {
        if (extraRow == null) {
            extraRow = new JPanel(new FlowLayout(FlowLayout.CENTER));
            extraRow.setOpaque(false);
            extraRow.add(context.getSecondaryAction());
        }
        return extraRow;
    }

    /** Shows the simulated trading banner and colours the window for paper trading. */
    protected void onTradingModeChanged() {
        context.applyTradingMode();
    }

    /** Lays the panel out again once the trading mode has been applied. */
    void afterModeChange() {
        revalidate();
        repaint();
    }

    int getBaseWidth() {
        return getPreferredSize().width;
    }

    int getBaseHeight() {
        return getPreferredHeight();
    }

    void relayout() {
        revalidate();
        StringUtils.invokeLater(new RevalidateTask((LoginPanel) this));
    }

    static void onExpandedChanged(LoginPanelBase panel) {
        panel.context.updateFormVisibility();
    }

    static void afterPack(LoginPanelBase panel) {
        panel.context.setMinimumSize(panel.context.getSize());
    }

    /** A window reaching past the screen edge needs repositioning. */
    static boolean needsReposition(LoginPanelBase panel) {
        Window window = panel.context;
        Dimension screen = window.getToolkit().getScreenSize();
        return window.getX() + window.getWidth() > screen.width || window.getY() + window.getHeight() > screen.height;
    }

    static void reposition(LoginPanelBase panel) {
        panel.context.setLocationRelativeTo(null);
    }
}
