package obtator.jtscomponents.plaf;

/**
 * A text input that may be switched to accept a value from outside (a remembered entry).
 */
public interface AcceptingTextInput {
	boolean isAccepting();

	void refreshUi();
}
