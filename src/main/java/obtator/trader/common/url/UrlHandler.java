package obtator.trader.common.url;

/**
 * Opens the links of a hosting server; none in a standalone launcher.
 */
public interface UrlHandler {
}
