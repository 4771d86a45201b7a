package obtator.jtscomponents;

/**
 * Told about the entry a popup row acted on (chosen or removed).
 */
public interface MenuItemListener {
    void itemChanged(MenuItem item);
}
