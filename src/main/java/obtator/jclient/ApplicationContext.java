package obtator.jclient;

import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.TimeZone;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.ArgumentProcessor;
import obtator.autoupdate.InstallerType;
import obtator.jclient.login.LoginModes;
import obtator.jtscomponents.plaf.ThemeManager;
import obtator.jtscomponents.plaf.modern.ModernUIUtils;
import obtator.jutils.FeatureFlags;
import obtator.jutils.WindowGroupManager;

/**
 * Flow guard holders read by the login window classes (a non-null value keeps the normal path),
 * the start of a log-in, and font helpers.
 */
public class ApplicationContext {

    private static final Logger logger = LogManager.getLogger(ApplicationContext.class);

    private static final String FLOW_KEY = "flow";

    private static final ApplicationContext INSTANCE = new ApplicationContext();

    private static final String HOVER_ADAPTER = "hoverAdapter";

    /** The message (HTML) and details panes of a message shown with details; none in the login window. */
    private javax.swing.JTextPane messagePane;

    private javax.swing.JTextPane detailsPane;

    public static String getFlowKey() {
        return FLOW_KEY;
    }

    public static String getToken() {
        return FLOW_KEY;
    }

    public static String getControlKey() {
        return FLOW_KEY;
    }

    public static String getGuard() {
        return FLOW_KEY;
    }

    public static String getCallback() {
        return FLOW_KEY;
    }

    public static String flowFlag() {
        return FLOW_KEY;
    }

    static javax.swing.JComboBox<Object> getLocaleCombo(DemoLoginForm form) {
        return DemoLoginForm.getLanguageCombo(form);
    }

    static DemoLoginForm getLocaleHolder(DemoLoginForm form) {
        return form;
    }

    /** Runs the window's initialisation if it has not run yet. */
    static void runPendingInit(DemoLoginForm form) {
        form.initialize();
    }

    static javax.swing.JTextPane getMessagePane(ApplicationContext owner) {
        return owner.messagePane;
    }

    static javax.swing.JTextPane getDetailsPane(ApplicationContext owner) {
        return owner.detailsPane;
    }

    public static Logger getLogger() {
        return logger;
    }

    public static ApplicationContext getInstance() {
        return INSTANCE;
    }

    /** Where dialogs register to be raised with the login windows. */
    public static WindowGroupManager getDialogRegistry() {
        return WindowGroupManager.getInstance();
    }

    public static ApplicationContext getFontHelper() {
        return INSTANCE;
    }

    public static ApplicationContext getFontScaler() {
        return INSTANCE;
    }

    /** A white-labelled install shows the other wording ("Wb") of some texts. */
    public boolean isWb() {
        return InstallerType.getInstance().isInstall4jWhiteLabeled();
    }

    public static ApplicationContext instance() {
        return INSTANCE;
    }

    public static ThemeManager getThemeManager() {
        return ThemeManager.getInstance();
    }

    /** The font at the size the program was started with, keeping its face and style. */
    public Font adjustFont(Font font) {
        return scaleFont(font, ArgumentProcessor.getFontSize());
    }

    /** The font at the given point size. */
    public Font scaleFont(Font font, int size) {
        return font.deriveFont((float) size);
    }

    /** The font scaled by the factor. */
    public Font scaleFont(Font font, float scale) {
        return font.deriveFont(font.getSize2D() * scale);
    }

    public Font deriveFont(Font font, int size) {
        return scaleFont(font, size);
    }

    public Font fontFor(Font font, int size) {
        return scaleFont(font, size);
    }

    /** The named face with the font's style and size; the font itself when no name is given. */
    public Font getFont(Font font, String name) {
        return name == null ? font : new Font(name, font.getStyle(), font.getSize());
    }

    public Font toButtonFont(Font font) {
        return font.deriveFont(Font.BOLD);
    }

    public void applyFont(JComponent component, Font font) {
        component.setFont(font);
    }

    public void applyPlainFont(JComponent component, Font font) {
        component.setFont(font.deriveFont(Font.PLAIN));
    }

    // Button styles, read by the modern look and feel from the ButtonStyle client property.

    public void styleDefault(AbstractButton button) {
        button.putClientProperty(ModernUIUtils.BUTTON_STYLE_CLIENT_PROPERTY, ModernUIUtils.ButtonStyle.DEFAULT);
    }

    public void styleBorderless(AbstractButton button) {
        button.putClientProperty(ModernUIUtils.BUTTON_STYLE_CLIENT_PROPERTY, ModernUIUtils.ButtonStyle.BORDERLESS);
    }

    public void styleTextOnly(AbstractButton button) {
        button.putClientProperty(ModernUIUtils.BUTTON_STYLE_CLIENT_PROPERTY, ModernUIUtils.ButtonStyle.TEXT_ONLY);
    }

    public void applyStyle(AbstractButton button) {
        styleDefault(button);
    }

    /** Gives the button the border of its style. */
    public void styleButton(AbstractButton button) {
        ModernUIUtils.installBorder(button);
    }

    /** Repaints the button as the mouse enters and leaves, so its hover colour shows. */
    public void register(AbstractButton button) {
        MouseAdapter hover = new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                button.repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                button.repaint();
            }
        };
        button.putClientProperty(HOVER_ADAPTER, hover);
        button.addMouseListener(hover);
    }

    public void clearAdapters(AbstractButton button) {
        Object hover = button.getClientProperty(HOVER_ADAPTER);
        if (hover instanceof MouseListener) {
            button.removeMouseListener((MouseListener) hover);
            button.putClientProperty(HOVER_ADAPTER, null);
        }
    }

    /** Makes the chosen zone the program's time zone; null (nothing chosen) changes nothing. */
    public static void applyTimeZone(Object zoneId) {
        if (zoneId != null) {
            TimeZone.setDefault(TimeZone.getTimeZone(zoneId.toString()));
            logger.info("Time zone set to {}", zoneId);
        }
    }

    /** "p" (paper) stays "p"; anything else is a live ("l") login. */
    public static String normalizeMode(String mode) {
        return "p".equalsIgnoreCase(mode) ? "p" : "l";
    }

    /** Records the trading mode the log-in asks for, then starts it. */
    public static void startLogin(String mode, Runnable login) {
        LoginModes.setPaper("p".equals(mode));
        logger.info("Starting {} login", LoginModes.isPaper() ? "paper" : "live");
        login.run();
    }

    /** Email log-in is offered when the "emailLogin" feature is on, and with the demo, which logs in by email address. */
    public static boolean isEmailLoginSupported() {
        return FeatureFlags.getInstance().isEnabled("emailLogin") || LoginModes.getMode().addDemoCaptionFields();
    }
}
