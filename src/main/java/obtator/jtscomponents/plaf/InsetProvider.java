package obtator.jtscomponents.plaf;

/**
 * A component telling the modern button painting which side is inset (0 none, 1 top, 2 left,
 * 3 bottom, 4 right).
 */
public interface InsetProvider {
	int getInset();
}
