package obtator.autoupdate;

/**
 * Auto-update channels, from the least to the most stable.
 */
public enum PreferredChannel {
  APPLICANT,
  ALPHA,
  BETA,
  NIGHTLY;

  private static String[] launchArgs;

  /**
   * The nightly channel is offered only when the service enables it.
   */
  public boolean isEnabled() {
    return this != NIGHTLY || AutoUpdateServiceFactory.getService().isNightlyChannelEnabled();
  }

  /**
   * No channel needs a newer JDK than the one running.
   */
  public static boolean isIncompatibleWithCurrentJDK(PreferredChannel channel) {
    return false;
  }

  public static String[] getLaunchArgs() {
    return launchArgs;
  }

  public static void setLaunchArgs(String[] args) {
    launchArgs = args;
  }
}
