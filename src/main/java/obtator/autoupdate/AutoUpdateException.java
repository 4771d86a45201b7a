package obtator.autoupdate;

/**
 * Thrown when the installer cannot restart the application.
 */
public class AutoUpdateException extends Exception {

  public AutoUpdateException(String message) {
    super(message);
  }
}
