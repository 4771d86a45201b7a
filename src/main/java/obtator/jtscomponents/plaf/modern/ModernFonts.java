/*
 * Chooses the font family and base point size for the modern style from the current locale and the
 * server bridge's live state. Schema.getGuard() is read on each call and changes the outcome of
 * both methods.
 */
package obtator.jtscomponents.plaf.modern;

import java.awt.GraphicsEnvironment;

import obtator.iserver.ServerBridgeLocator;
import obtator.ji18n.Locales;
import obtator.jtscomponents.plaf.modern.AbstractOnOffCheckBox.Schema;
import obtator.jutils.StringUtils;

public class ModernFonts {
    private static final String DEFAULT_FAMILY = "Dialog";
    private static final String PREFERRED_FAMILY = "Verdana";
    private static final int PREFERRED_SIZE = 13;
    private static final int FALLBACK_SIZE = 10;

    public static String getFontFamily() {
        int guard = Schema.getGuard();
        // A CJK locale always returns Dialog, before the bridge or the installed fonts are
        // checked.
        if (Locales.isCurrentCjk()) {
            return DEFAULT_FAMILY;
        }

        String preferredFont = null;
        // Installed families are scanned only when the bridge is not live. When it is live and the
        // guard is zero, the result falls through to Dialog.
        if (!ServerBridgeLocator.getBridge().isLive()) {
            String[] availableFonts = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getAvailableFontFamilyNames();

            for (String fontName : availableFonts) {
                // The scan stops at the first installed name that StringUtils.matches pairs with
                // Verdana.
                if (guard == 0 && StringUtils.matches(PREFERRED_FAMILY, fontName)) {
                    preferredFont = PREFERRED_FAMILY;
                    break;
                }
            }
        }
        if (guard == 0 && preferredFont == null) {
            preferredFont = DEFAULT_FAMILY;
        }
        return preferredFont;
    }

    public static int getFontSize() {
        int guard = Schema.getGuard();
        boolean cjk = Locales.isCurrentCjk();
        // With a non-zero guard the method returns 1 for CJK and 0 otherwise instead of a point
        // size.
        if (guard != 0) {
            return cjk ? 1 : 0;
        }
        // With a zero guard, CJK locales get 13 and all others get 10.
        return cjk ? PREFERRED_SIZE : FALLBACK_SIZE;
    }
}
