package obtator.jclient.login;

import obtator.trader.common.url.WebRegionMgr;

/**
 * A login context whose server look-up mode the user picks in the login window.
 */
public interface CookbookLoginContext {
    void setCookbookMode(WebRegionMgr.CookbookMode mode);
}
