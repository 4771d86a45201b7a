package obtator;

import java.awt.Container;
import java.awt.Window;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.StringUtils;
import obtator.trader.common.traverse.TraverserFactory;

/**
 * Reads the display options from the launcher's arguments ({@code fontname=<name>},
 * {@code fontsize=<points>}, {@code scale=<factor>} after the settings directory) and applies them
 * to windows and components.
 */
public final class ArgumentProcessor {

    private static final Logger LOG = LogManager.getLogger(ArgumentProcessor.class);
    private static final int DEFAULT_FONT_SIZE = 12;
    private static final ArgumentProcessor INSTANCE = new ArgumentProcessor();

    private static StringUtils[] args = new StringUtils[0];
    private static volatile String fontName = "Dialog";
    private static volatile int fontSize = DEFAULT_FONT_SIZE;
    private static volatile float scaleFactor = 1.0f;

    private ArgumentProcessor() {
    }

    public static void process(final String[] arguments) {
        for (int i = 1; i < arguments.length; i++) {
            final String arg = arguments[i];
            final int eq = arg.indexOf('=');
            final String key = eq < 0 ? arg : arg.substring(0, eq);
            final String value = arg.substring(eq + 1);
            try {
                if ("fontname".equalsIgnoreCase(key)) {
                    fontName = value;
                } else if ("fontsize".equalsIgnoreCase(key)) {
                    fontSize = Integer.parseInt(value);
                } else if ("scale".equalsIgnoreCase(key)) {
                    scaleFactor = Float.parseFloat(value);
                }
            } catch (final NumberFormatException e) {
                LOG.warn("Ignoring invalid argument '{}'.", arg);
            }
        }
        LOG.info("Arguments processed [fontName={},fontSize={},scale={}].", fontName, fontSize, scaleFactor);
    }

    public static ArgumentProcessor getInstance() {
        return INSTANCE;
    }

    public static StringUtils[] getArgs() {
        return args;
    }

    public static void setArgs(final StringUtils[] value) {
        args = value;
    }

    public static String getFontName() {
        return fontName;
    }

    public static int getFontSize() {
        return fontSize;
    }

    public static int getBaseFontSize() {
        return fontSize;
    }

    public static int getDefaultFontSize() {
        return fontSize;
    }

    public static int getDefaultSize() {
        return fontSize;
    }

    public static float getScaleFactor() {
        return scaleFactor;
    }

    public static float getFontScale() {
        return scaleFactor;
    }

    public static int scale(final int value) {
        return Math.round(value * scaleFactor);
    }

    /**
     * The scaled value, at most the scaled limit.
     */
    public static int scale(final int value, final int limit) {
        return Math.min(scale(value), scale(limit));
    }

    public static void initWindow(final Window window) {
        applyTo(window);
    }

    public static void applyTo(final Container container) {
        applyFontSize(container, fontSize);
    }

    /**
     * Gives every component under root (renderers and editors aside) the font size.
     */
    public static void applyFontSize(final Container root, final int size) {
        // ComponentVisitor applies the size itself, so it needs no policy.
        TraverserFactory.detach(new ComponentVisitor(null, size), root).traverse();
    }
}
