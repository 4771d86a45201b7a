package obtator.jconnection.validate;

/**
 * A one-shot check of network connectivity; the result goes to the callback once.
 */
public interface ConnectivityValidator {

    void validate(ValidationCallback listener);

    void destroy();
}
