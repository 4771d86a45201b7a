package obtator.jutils;

/**
 * A dialog that can be told it is being closed by the program, not by the user.
 */
public interface ClosableDialog {
	void setForceClosed(boolean forceClosed);
}
