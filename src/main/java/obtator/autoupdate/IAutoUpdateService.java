package obtator.autoupdate;

/**
 * Installer auto-update service.
 */
public interface IAutoUpdateService {

  PreferredChannel getPreferredChannel();

  boolean isNightlyChannelEnabled();

  void restartJvm(PreferredChannel newChannel) throws AutoUpdateException;

  void restartJvm(PreferredChannel newChannel, boolean skipUpdateCheck) throws AutoUpdateException;

  void restartJvm(String obfuscatedLoginName) throws AutoUpdateException;

  void restartJvm(String obfuscatedLoginName, boolean skipUpdateCheck) throws AutoUpdateException;

  void checkForUpdate() throws UpdateFailedException;

  boolean areInstalledLaunchersRunning();
}
