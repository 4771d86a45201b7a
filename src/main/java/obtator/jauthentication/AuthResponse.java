package obtator.jauthentication;

/**
 * A server's answer to an authentication request, as messengers are told of it.
 */
public class AuthResponse {
}
