package obtator.feature.welcome.ads;

/**
 * An ad server reply: its body and HTTP status.
 */
public class AdResponse {

    private final String body;
    private final int status;

    public AdResponse(String body, int status) {
        this.body = body;
        this.status = status;
    }

    public String getBody() {
        return body;
    }

    public int getStatus() {
        return status;
    }
}
