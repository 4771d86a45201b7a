/*
 * Builds the request URL for each kind of ad-service call from the type's endpoint. NEXT_AD gets
 * query parameters for platform, size, language, account code and update channel. Impression,
 * click and conversion calls get the tracking id appended to the endpoint.
 */
package obtator.feature.welcome.ads;

import obtator.autoupdate.AutoUpdateServiceFactory;
import obtator.feature.configure.language.LocaleLoader;
import obtator.jfix.LaunchState;

public class AdRequest {

    private static final String PLATFORM_ID = "dTWS";
    private static final String PLATFORM_KEY = "platform";
    private static final String SIZE_KEY = "size";
    private static final String LANG_KEY = "lang";
    private static final String BUILD_KEY = "build";
    private static final String VERSION_KEY = "version";

    /**
     * Also sent by AdManager.sendRequest as a header, and only when it is non-null.
     */
    private String username;
    private String size;
    private String trackingId;

    public AdRequest setUsername(final String username) {
        this.username = username;
        return this;
    }

    public AdRequest setSize(final String size) {
        this.size = size;
        return this;
    }

    public AdRequest setTrackingId(final String trackingId) {
        this.trackingId = trackingId;
        return this;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Construct URL with parameters for specific request
     *
     * @param type the request type
     */
    public String buildUrl(final AdRequestType type) {
        final StringBuilder sb = new StringBuilder(type.endpoint());
        if (type == AdRequestType.NEXT_AD) {
            appendCommonParams(sb, size);
        } else if (type == AdRequestType.IMAGE_SHOWN || type == AdRequestType.IMAGE_CLICKED || type == AdRequestType.AD_CONVERT) {
            // The tracking id is appended raw, so these endpoints must end where an id can follow
            // directly.
            sb.append(trackingId);
        } else {
            // An unhandled type still returns the bare endpoint, which is then requested as is.
            AdLogs.getLogger().error("AdServices: unknow type " + type);
        }
        return sb.toString();
    }

    /**
     * Append common parameters in following format:
     * ?platform=dTWS&size=...&lang=...&version=...&build=...
     *
     * @param sb   buffer
     * @param size the image size
     */
    public static void appendCommonParams(final StringBuilder sb, final String size) {
        // With size "x" and language "en" this appends
        // "?platform=dTWS&size=x&lang=en&version=…&build=…", where build is the preferred channel
        // name in lower case. No value is URL-encoded.
        sb.append("?")
                .append(PLATFORM_KEY)
                .append("=")
                .append(PLATFORM_ID)
                .append("&")
                .append(SIZE_KEY)
                .append("=")
                .append(size)
                .append("&")
                .append(LANG_KEY)
                .append("=")
                .append(LocaleLoader.getCurrentLocale().getLanguage())
                .append("&")
                .append(VERSION_KEY)
                .append("=")
                .append(LaunchState.getAccountCode())
                .append("&")
                .append(BUILD_KEY)
                .append("=")
                .append(AutoUpdateServiceFactory.getService().getPreferredChannel().name().toLowerCase());
    }
}
