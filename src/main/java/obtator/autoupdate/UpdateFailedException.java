package obtator.autoupdate;

/**
 * Thrown when the update check fails.
 */
public class UpdateFailedException extends Exception {

  public UpdateFailedException(String message) {
    super(message);
  }
}
