package obtator.iserver;

/**
 * ISV API settings.
 */
public class ISVApiConfig {

    /** What an ISV session token is for. */
    public enum IsvLoginType {
        ISV_TOKEN_PUBLISH, ISV_TOKEN_LOGIN
    }
}
