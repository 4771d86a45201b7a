package obtator.jauthentication;

/**
 * Which log-in an authentication handler serves: the regular one or the CTCI one.
 */
public enum AuthenticationHandler$AuthenticationType {
    DEFAULT,
    IBG_CTCI
}
