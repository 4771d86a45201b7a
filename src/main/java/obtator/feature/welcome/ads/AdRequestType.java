package obtator.feature.welcome.ads;

/**
 * The ad server's requests. The server's address comes from the adServerUrl system property.
 */
public enum AdRequestType {
    NEXT_AD("/ads/next", "GET"),
    IMAGE_SHOWN("/ads/shown/", "POST"),
    IMAGE_CLICKED("/ads/clicked/", "POST"),
    AD_CONVERT("/ads/convert/", "POST");

    private final String path;
    private final String method;

    AdRequestType(String path, String method) {
        this.path = path;
        this.method = method;
    }

    public String getHost() {
        return System.getProperty("adServerUrl", "");
    }

    public String endpoint() {
        return getHost() + path;
    }

    public String requestMethod() {
        return method;
    }
}
