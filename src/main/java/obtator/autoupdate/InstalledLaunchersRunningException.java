package obtator.autoupdate;

/**
 * Thrown when installed launchers are running, so no update can be performed.
 */
public class InstalledLaunchersRunningException extends Exception {

  public InstalledLaunchersRunningException(String message) {
    super(message);
  }
}
