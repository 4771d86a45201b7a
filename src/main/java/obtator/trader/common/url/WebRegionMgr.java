package obtator.trader.common.url;

/**
 * The server regions the program can reach.
 */
public class WebRegionMgr {

    /**
     * How the server address is looked up, kept in jts.ini as Communication/useCookbook; the default
     * mode stores nothing.
     */
    public enum CookbookMode {
        DEFAULT(""), IPV4("ipv4");

        private final String jtsIniValue;

        CookbookMode(String jtsIniValue) {
            this.jtsIniValue = jtsIniValue;
        }

        public String jtsIniValue() {
            return jtsIniValue;
        }
    }
}
