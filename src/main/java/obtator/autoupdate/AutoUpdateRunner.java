package obtator.autoupdate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Auto-update runner utility class.
 *
 */
public class AutoUpdateRunner {
  
  //
  // Constants
  //
  private static final Logger logger = LogManager.getLogger(AutoUpdateRunner.class);
  
  //
  // Constructors
  //
  private AutoUpdateRunner() {}
  
  //
  // User methods
  //
  /**
   * Checks for an update; on failure offers a retry and exits the application if none is requested.
   */
  public static void checkForUpdateOrExit() throws InstalledLaunchersRunningException {
    boolean retry;
    // Used only in the log line; retries are unbounded.
    int retryCount = 0;
    String[] launchFlag = PreferredChannel.getLaunchArgs();
    if (AutoUpdateServiceFactory.getService().areInstalledLaunchersRunning()) {
      throw new InstalledLaunchersRunningException("Installed launchers are running.");
    }
    
    do {
      // Reset on each pass so that a successful check ends the loop.
      retry = false;
      
      try {
        AutoUpdateServiceFactory.getService().checkForUpdate();
      } catch (UpdateFailedException ex) {
        logger.catching(ex);
        UpdateErrorDialog dialog = new UpdateErrorDialog();
        // The dialog is modal, so this blocks until it is disposed; the result is read afterwards.
        dialog.setVisible(true);
        boolean retryRequested = dialog.isRetryRequested();
        
        // With launch args, the first failure always ends the process: status 1 if a retry was
        // requested, 0 if not.
        if (launchFlag != null) {
          System.exit(retryRequested ? 1 : 0);
        }
        
        if (retryRequested) {
          retry = true;
          logger.info("Retrying [retryCount: {}]...", ++retryCount);
        } else {
          logger.info("Application exit");
          // Closing the dialog without clicking Try Again counts as no retry and exits here.
          System.exit(0);
        }
      }
    } while (retry);
  }
  
  /**
   * Determines if the current channel is applicant channel.
   * 
   * @return <code>true</code> if the current channel is applicant channel, <code>false</code> otherwise
   */
  public static boolean isApplicantChannel() {
    return AutoUpdateServiceFactory.getService().getPreferredChannel().equals(PreferredChannel.APPLICANT);
  }
  
  /**
   * Determines if the current channel is alpha channel.
   * 
   * @return <code>true</code> if the current channel is alpha channel, <code>false</code> otherwise
   */
  public static boolean isAlphaChannel() {
    return AutoUpdateServiceFactory.getService().getPreferredChannel().equals(PreferredChannel.ALPHA);
  }
  
  /**
   * Determines if the current channel is beta channel.
   * 
   * @return <code>true</code> if the current channel is beta channel, <code>false</code> otherwise
   */
  public static boolean isBetaChannel() {
    return AutoUpdateServiceFactory.getService().getPreferredChannel().equals(PreferredChannel.BETA);
  }
  
  /**
   * Determines if the current channel is nightly channel.
   * 
   * @return <code>true</code> if the current channel is nightly channel, <code>false</code> otherwise
   */
  public static boolean isNightlyChannel() {
    return AutoUpdateServiceFactory.getService().getPreferredChannel().equals(PreferredChannel.NIGHTLY);
  }
}
