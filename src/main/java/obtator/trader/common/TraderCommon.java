package obtator.trader.common;

import obtator.trader.common.url.LinkTarget;

/**
 * Start-up of the shared trader parts.
 */
public final class TraderCommon {
  public static void initialize() {
    LinkTarget.ensureInitialized();
  }

  private TraderCommon() {
  }
}
