/*
 * Holds one ad's metadata as read from the service's JSON by AdManager.parsePayload, or built from
 * a cache entry: a tracking id, an expiry, the image path on the ad host and the click targets.
 * The setters return this so calls can be chained, and toString is what parsePayload logs.
 */
package obtator.feature.welcome.ads;

import mivalia.DontObfuscate;

/**
 * Ad image payload object
 */
public class AdImagePayload implements jutils.json.JsonBindable, DontObfuscate {

    private String id;
    /**
     * Boxed, so it stays null when no expiry is supplied.
     */
    private Long expire;
    private String imagePath;
    private String target;
    private String target_alt;

    public String getImagePath() {
        return imagePath;
    }

    public String getId() {
        return id;
    }

    public Long getExpire() {
        return expire;
    }

    public String getTarget() {
        return target;
    }

    public String getTargetAlt() {
        return target_alt;
    }

    public AdImagePayload setId(final String id) {
        this.id = id;
        return this;
    }

    public AdImagePayload setExpire(final Long expire) {
        this.expire = expire;
        return this;
    }

    public AdImagePayload setImagePath(final String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public AdImagePayload setTarget(final String target) {
        this.target = target;
        return this;
    }

    public AdImagePayload setTargetAlt(final String target_alt) {
        this.target_alt = target_alt;
        return this;
    }

    @Override
    public String toString() {
        // One "key: value" line per field, with null fields printed as the word null.
        StringBuilder sb = new StringBuilder();
        sb.append("id: ")
                .append(id)
                .append("\n")
                .append("expire: ")
                .append(expire)
                .append("\n")
                .append("imagePath: ")
                .append(imagePath)
                .append("\n")
                .append("target: ")
                .append(target)
                .append("\n")
                .append("target_alt: ")
                .append(target_alt)
                .append("\n");
        return sb.toString();
    }
}
