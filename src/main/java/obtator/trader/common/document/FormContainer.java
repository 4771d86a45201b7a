package obtator.trader.common.document;

/**
 * Marker for a container holding a form: leaving a field clicks only buttons of the same form.
 */
public interface FormContainer
{
}
