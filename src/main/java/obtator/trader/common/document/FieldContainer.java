package obtator.trader.common.document;

/**
 * Marker for a button that belongs to a field: leaving the field for it does not click it.
 */
public interface FieldContainer
{
}
