/*
 * Implements the auto-update service without contacting any update source; every method is
 * answered from system properties or fixed values. getPreferredChannel reads the "qa.channel"
 * property and falls back to NIGHTLY, checkForUpdate fails only when "qa.simulateUpdateError" is
 * set, and each restartJvm overload logs and then ends the process. Both launcher and nightly
 * checks always return false.
 */
package obtator.autoupdate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dummy auto-update service.
 *
 */
public class DummyAutoUpdateService implements IAutoUpdateService {
  
  //
  // Constants
  //
  private static final Logger logger = LogManager.getLogger(DummyAutoUpdateService.class);
  
  /** System property containing the auto-update channel name. */
  private static final String channelProperty = "qa.channel";

  /** System property used to simulate update error. */
  private static final String simulateErrorProperty = "qa.simulateUpdateError";
  
  //
  // Overridden methods
  //
  /**
   * @see obtator.autoupdate.IAutoUpdateService#getPreferredChannel()
   */
  @Override
  public PreferredChannel getPreferredChannel() {
    PreferredChannel channelToUse;
    {
      PreferredChannel defaultChannel = PreferredChannel.NIGHTLY;
      String[] launchFlag = PreferredChannel.getLaunchArgs();
      PreferredChannel preferredChannel = null;
      
      //Get channel from system property first
      String preferredChannelString = System.getProperty(channelProperty);
      String channelName = preferredChannelString;
      
      try {
        if (launchFlag == null && channelName != null) {
          // Upper-casing lets a lower-case value match an enum constant, e.g. -Dqa.channel=beta
          // becomes "BETA" and resolves to BETA; this happens only while the launch arguments are
          // null.
          channelName = channelName.toUpperCase();
        }
        if (launchFlag != null || channelName != null) {
          preferredChannel = PreferredChannel.valueOf(channelName);
        }
      } catch (IllegalArgumentException ex) {
        // An unknown name such as "gamma" makes valueOf throw, so preferredChannel stays null and
        // is replaced by the default below.
        logger.error(
          "Invalid preferred channel '{}' specified in the '{}' system property. " +
          "Using the default one ('{}').", 
          preferredChannelString,
          channelProperty,
          defaultChannel.name().toLowerCase()
        );
      }
      // Without launch arguments, a missing or invalid property yields NIGHTLY; with launch
      // arguments, a null result is returned unchanged.
      if (launchFlag == null && preferredChannel == null) {
        preferredChannel = defaultChannel;
      }

      channelToUse = preferredChannel;
    }
    
    return channelToUse;
  }
  
  /**
   * @see obtator.autoupdate.IAutoUpdateService#isNightlyChannelEnabled()
   */
  @Override
  public boolean isNightlyChannelEnabled() {
    return false; 
  }
  
  /**
   * @see obtator.autoupdate.IAutoUpdateService#restartJvm(PreferredChannel)
   */
  @Override
  public void restartJvm(PreferredChannel newChannel) {
    // Delegates with skipUpdateCheck false, so both overloads end in the same exit.
    restartJvm(newChannel, false);
  }
  
  /**
   * @see obtator.autoupdate.IAutoUpdateService#restartJvm(PreferredChannel, boolean)
   */
  @Override
  public void restartJvm(PreferredChannel newChannel, boolean skipUpdateCheck) {
    // Neither argument is acted on: it is only logged before the process exits with status 0.
    logger.debug("Restarting JVM [channel={},skipUpdateCheck={}]...", newChannel, skipUpdateCheck);
    
    // Terminate the application
    System.exit(0);
  }
  
  /**
   * @see obtator.autoupdate.IAutoUpdateService#restartJvm(String)
   */
  @Override
  public void restartJvm(String obfuscatedLoginName) {
    restartJvm(obfuscatedLoginName, false);
  }
  
  /**
   * @see obtator.autoupdate.IAutoUpdateService#restartJvm(String, boolean)
   */
  @Override
  public void restartJvm(String obfuscatedLoginName, boolean skipUpdateCheck) {
    logger.debug(
      "Restarting JVM [obfuscatedLoginName={},skipUpdateCheck={}]...",
      obfuscatedLoginName,
      skipUpdateCheck
    );
    
    // Terminate the application
    System.exit(0);
  }
  
  /**
   * @see obtator.autoupdate.IAutoUpdateService#checkForUpdate()
   */
  @Override
  public void checkForUpdate() throws UpdateFailedException {
    // Boolean.getBoolean is true only for the value "true" in any case, e.g.
    // -Dqa.simulateUpdateError=true, which sends checkForUpdateOrExit into its error dialog and
    // retry loop.
    logger.debug("Checking for an update...");
    
    // Provide a hook to simulate auto-update failure
    if (Boolean.getBoolean(simulateErrorProperty))
      throw new UpdateFailedException("Update failed (simulated)");
  }
  
  /**
   * @see obtator.autoupdate.IAutoUpdateService#areInstalledLaunchersRunning()
   */
  @Override
  public boolean areInstalledLaunchersRunning() {
    return false; 
  }
}
