package obtator.jclient;

import javax.swing.Icon;

import obtator.ji18n.Translations;
import obtator.trader.common.ErrorIcons;
import obtator.trader.common.TraderIcon;

/**
 * Base of the login windows: the trading modes a login can ask for and the WAN check states.
 */
public abstract class AbstractLoginDialog extends ToFrontFrameBase {

    public enum TradingMode {
        LIVE("Live_Trading"), PAPER("Paper_Trading");

        private final String key;

        TradingMode(String key) {
            this.key = key;
        }

        @Override
        public String toString() {
            return Translations.translate(key);
        }
    }

    public enum WanMessage {
        CHECKING("Wan_Checking", null), SUCCESS("Wan_Success", null), FAILURE("Wan_Failure", ErrorIcons.ERROR);

        private final String key;
        private final TraderIcon icon;

        WanMessage(String key, TraderIcon icon) {
            this.key = key;
            this.icon = icon;
        }

        public String message() {
            return Translations.translate(key);
        }

        public String tooltip() {
            return Translations.translate(key + "_tip");
        }

        public Icon icon() {
            return icon == null ? null : icon.getNormalIcon();
        }
    }

    protected AbstractLoginDialog(String title) {
        super(title);
    }
}
