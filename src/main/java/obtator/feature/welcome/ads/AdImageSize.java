package obtator.feature.welcome.ads;

/**
 * The ad image sizes the ad server serves, with the size parameter it is asked for.
 */
public enum AdImageSize {
    LARGE(300, 250, "300x250");

    private final int width;
    private final int height;
    private final String parameter;

    AdImageSize(int width, int height, String parameter) {
        this.width = width;
        this.height = height;
        this.parameter = parameter;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public String parameter() {
        return parameter;
    }
}
